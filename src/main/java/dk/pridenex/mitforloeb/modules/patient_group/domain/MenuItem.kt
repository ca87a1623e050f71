/*
 * Menu entry with an id, a title and an optional icon given as either a file or a resource.
 */
package dk.pridenex.mitforloeb.modules.patient_group.domain

import java.io.File

class MenuItem(var id : Long = 0L, var title : String) {
    var moduleId: String? = null
    var iconFile : File? = null
    var iconResource: Int? = null
    var options: Options? = null

    constructor(id: Long = 0, title: String, iconFile: File) : this(id, title) {
        this.iconFile = iconFile
    }

    constructor(id: Long = 0, title: String, iconResource: Int) : this(id, title) {
        this.iconResource = iconResource
    }

    constructor(title: String?, iconFile: File) : this(0, title!!, iconFile) {
    }

    /**
     * Returns true when no options are set, and otherwise returns the options' isTestOnly flag,
     * which is false by default.
     */
    fun isTestOnly() : Boolean {
        return options?.isTestOnly ?: true
    }
}

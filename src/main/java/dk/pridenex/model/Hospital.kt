/*
 * Holds a hospital's title, fixed once from the constructor argument.
 */
package dk.pridenex.model

class Hospital(title: String) {
    val title: String

    init {
        this.title = title
    }
}

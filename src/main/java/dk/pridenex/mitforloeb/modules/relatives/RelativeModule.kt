/*
 * Holds a relative module's id, title and changeable enabled flag.
 */
package dk.pridenex.mitforloeb.modules.relatives

data class RelativeModule(
		val moduleId:String,
		val title:String,
		var enabled:Boolean
)

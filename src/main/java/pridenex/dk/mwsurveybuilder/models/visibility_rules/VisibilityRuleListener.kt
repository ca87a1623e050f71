/*
 * Show and hide callbacks for a field id; returning true makes the rules that depend on that id
 * run again.
 */
package pridenex.dk.mwsurveybuilder.models.visibility_rules

interface VisibilityRuleListener {
    fun show(id: String): Boolean
    fun hide(id: String): Boolean
}

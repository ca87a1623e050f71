/*
 * Callback contract that receives the id of a field whose value changed.
 */
package pridenex.dk.mwsurveybuilder.models.field.listeners

interface OnValueChangedListener {
    fun valueChanged(id: String)
}

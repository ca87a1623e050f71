/*
 * Callback that the food entry dialog calls after saving or deleting.
 */
package dk.pridenex.mitforloeb.modules.health.food.modify

interface OnFoodEntrySavedListener {
    fun onSave()
}

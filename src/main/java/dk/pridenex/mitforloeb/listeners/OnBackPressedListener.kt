/*
 * Callback contract with one method for reacting to a back press.
 */
package dk.pridenex.mitforloeb.listeners

interface OnBackPressedListener {
    fun onBackPressed()
}

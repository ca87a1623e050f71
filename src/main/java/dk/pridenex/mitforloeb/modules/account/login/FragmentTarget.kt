/*
 * Holds one process-wide fragment and back stack tag; setting replaces both, and clearing nulls
 * both.
 */
package dk.pridenex.mitforloeb.modules.account.login

import androidx.fragment.app.Fragment

object FragmentTarget {

    var target: Fragment? = null
    var backstackTag: String? = null

    fun setFragmentTarget(target: Fragment, backstackTag: String) {
        this.target = target
        this.backstackTag = backstackTag
    }

    fun clearFragmentTarget() {
        target = null
        backstackTag = null
    }
}

// Stand-in for org.jetbrains.anko.support.v4.runOnUiThread: runs a block on the UI thread of the Fragment's activity, if attached.
package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment

fun Fragment.runOnUiThread(f: () -> Unit) {
    activity?.runOnUiThread(f)
}

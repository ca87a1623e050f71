package dk.pridenex.mitforloeb.util

import androidx.fragment.app.Fragment

abstract class AbstractFragment : Fragment() {

    /**
     * Drops the action when the fragment is null or not added; otherwise it runs on its activity's
     * UI thread.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        if (this == null || !this.isAdded) {
            return
        }

        this.activity?.runOnUiThread {
            // Checked again when it runs: the fragment may have been replaced meanwhile.
            if (this.isAdded) action()
        }
    }

    @JvmName("runOnUiThreadOf") fun runOnUiThread(fragment: Fragment?, action: () -> Unit) = fragment.runOnUiThread(action)

}

/*
 * Base for Mosby MVP fragments that runs an action on the UI thread only if the fragment is
 * attached, both when the action is posted and when it runs.
 */
package dk.pridenex.mitforloeb.util

import androidx.fragment.app.Fragment
import com.hannesdorfmann.mosby.mvp.MvpFragment
import com.hannesdorfmann.mosby.mvp.MvpPresenter
import com.hannesdorfmann.mosby.mvp.MvpView

abstract class AbstractMvpFragment<V : MvpView, P : MvpPresenter<V>> : MvpFragment<V, P>() {

    fun Fragment?.runOnUiThread(action: () -> Unit) {
        if (this == null || !this.isAdded) {
            return
        }

        this.activity?.runOnUiThread {
            // Checked again when it runs: the fragment may have been replaced meanwhile.
            if (this.isAdded) action()
        }
    }

    /**
     * JvmName gives this member its own JVM name, since the extension above compiles to the same
     * signature.
     */
    @JvmName("runOnUiThreadOf") fun runOnUiThread(fragment: Fragment?, action: () -> Unit) = fragment.runOnUiThread(action)

}

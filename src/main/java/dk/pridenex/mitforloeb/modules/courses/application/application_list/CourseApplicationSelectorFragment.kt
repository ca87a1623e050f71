/*
 * Shows the current user's education families in a list and lets the user refresh them or start a
 * new course application. On a swipe, refresh starts two background syncs, one for families and
 * one for course templates. Their SyncCompletedEvent results reach onEvent while the fragment is
 * resumed. A finished family sync makes the presenter reload the list from the local database, and
 * a finished template sync also stops the spinner. The floating button opens the template dialog
 * only once templates have been stored locally; until then it asks the user to wait.
 */
package dk.pridenex.mitforloeb.modules.courses.application.application_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.courses.application.dialogs.CourseTemplateSelectorDialog
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.EducationCourseTemplate
import dk.pridenex.model.EducationFamily
import dk.pridenex.sugarcipherlib.SugarRecord

import java.io.Serializable

class CourseApplicationSelectorFragment : AbstractMvpFragment<CourseApplicationSelectorView, CourseApplicationSelectorPresenter>(), CourseApplicationSelectorView, View.OnClickListener, Serializable {

    /**
     * Set in initRecyclerView during onViewCreated and null before that, so showContent does
     * nothing through the safe calls if it runs earlier.
     */
    private var adapter: CourseApplicationAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity!!.title = "Tilmelding"
        return inflater.inflate(R.layout.courses_fragment_applications_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The swipe passes true, so the spinner stays on until finishRefreshing turns it off after
        // the template sync.
        view.findViewById<SwipeRefreshLayout>(R.id.applicationSelectorRefreshLayout).setOnRefreshListener { this.refresh(true) }
        view.findViewById<FloatingActionButton>(R.id.fabCreateApplication).setOnClickListener(this)
        initRecyclerView()
        // Fills the list from locally stored data straight away, before any sync has run.
        presenter.loadContent()
    }

    override fun createPresenter(): CourseApplicationSelectorPresenter {
        return CourseApplicationSelectorPresenter()
    }

    // region View methods
    override fun showContent(applications: List<EducationFamily>) {
        adapter?.setItems(applications)
        // Every row is rebound after each load, because the adapter gets no details about what
        // changed.
        adapter?.notifyDataSetChanged()
    }

    override fun refresh(showRefreshing: Boolean) {
        // Both syncs finish later, off this call, and report back through onEvent, so this method
        // returns before any data changes.
        requireView().findViewById<SwipeRefreshLayout>(R.id.applicationSelectorRefreshLayout).isRefreshing = showRefreshing
        Synchronizer.getSynchronizer(activity, EducationFamily::class.java).synchronize()
        Synchronizer.getSynchronizer(activity, EducationCourseTemplate::class.java).synchronize()
    }

    /**
     * EventBus delivers this only between onResume and onPause. Only the template sync ends the
     * refresh; completion of the family sync reloads the list.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        when (completedEvent.subjectClass) {
            EducationFamily::class.java -> {
                // Posted to the UI thread because loadContent ends in adapter updates, which must
                // not run on the event's thread.
                runOnUiThread { presenter.loadContent() }
            }
            EducationCourseTemplate::class.java -> {
                finishRefreshing()
            }
        }
    }

    override fun finishRefreshing() {
        runOnUiThread {
            requireView().findViewById<SwipeRefreshLayout>(R.id.applicationSelectorRefreshLayout).isRefreshing = false
            // Reloads the list again after the template sync, so it reflects the database at the
            // end of the refresh.
            presenter.loadContent()
        }
    }
    // endregion

    private fun initRecyclerView() {
        // Created before the RecyclerView is set up, so the assignment below finds a non-null
        // adapter.
        adapter = CourseApplicationAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.courseApplicationsRecyclerView).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // Qualified with the fragment because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@CourseApplicationSelectorFragment.adapter
        }
    }

    private fun getSnackbar(): Snackbar {
        return Snackbar.make(requireView().findViewById(R.id.snackBarTemplates), "Kurser hentes, vent et øjeblik og prøv igen", Snackbar.LENGTH_LONG)
    }

    /**
     * Check whether any course templates exist
     * @return Number 1 if templates exists else 0
     */
    private fun checkForCourseTemplates(): Int {
        // SugarRecord.count returns a Long, so the check is against 0L; for example, 5 stored
        // templates gives 1.
        return if (SugarRecord.count(EducationCourseTemplate::class.java) == 0L) {
            0
        } else {
            1
        }
    }

    // region Listener methods
    override fun onClick(v: View?) {
        when (v?.id) {
            // Matches the clicked view's id against the id of the button looked up from this
            // fragment's view.
            requireView().findViewById<FloatingActionButton>(R.id.fabCreateApplication).id -> {
                if (checkForCourseTemplates() == 0) {
                    try {
                        // Shown when the template table is still empty, telling the user to wait
                        // while courses are being fetched.
                        getSnackbar().show()
                    } catch (e: Exception) {
                        // If the snackbar cannot be made or shown, the same message is shown as a
                        // short Toast instead.
                        Toast.makeText(activity, "Kurser hentes, vent et øjeblik og prøv igen", Toast.LENGTH_SHORT).show()
                    }

                } else if (checkForCourseTemplates() == 1) {
                    val dialog = CourseTemplateSelectorDialog()
                    dialog.show(activity!!.supportFragmentManager, "course_template_dialog")
                }
            }
        }

    }
    // endregion

    // region Lifecycle methods
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so the fragment is subscribed at most once
        // at a time.
        EventBus.getDefault().register(this)
    }
    // endregion


}

/*
 * Shows the current user's courses in a swipe-to-refresh list. A pull starts a course
 * synchronization, and its completion comes back as an EventBus event. That event stops the
 * spinner and makes the presenter reload from the local store, which then calls showContent or
 * showNoContent. The fragment listens for events only while resumed.
 */
package dk.pridenex.mitforloeb.modules.courses.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bridavo.SyncCompletedEvent
import bridavo.Synchronizer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.EducationCourse
import de.greenrobot.event.EventBus
import java.io.Serializable

class CourseFragment : AbstractMvpFragment<CourseView, CoursePresenter>(), CourseView, Serializable {

    private var adapter: CourseAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.courses_fragment_courses, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pulling down calls refresh(true), which shows the spinner and starts a sync.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.coursesRefreshLayout).setOnRefreshListener { refresh(true) }

        // The adapter must exist before loadContent runs. showContent fills it only through a
        // null-safe call, so a missing adapter would be silently skipped.
        initRecyclerView()
        presenter.loadContent()
    }

    override fun createPresenter(): CoursePresenter = CoursePresenter()

    override fun showContent(courses: List<EducationCourse>) {
        view!!.findViewById<TextView>(R.id.tvNoCourses).visibility = View.GONE
        // The whole list is replaced and redrawn at once.
        adapter?.items = courses
        adapter?.notifyDataSetChanged()
    }

    override fun showNoContent() {
        // Only the empty-state label is shown; the adapter keeps its previous items.
        view!!.findViewById<TextView>(R.id.tvNoCourses).visibility = View.VISIBLE
    }

    override fun refresh(showRefreshing: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.coursesRefreshLayout).isRefreshing = showRefreshing

        // The sync is not awaited here. The spinner is turned off only in finishRefreshing, which
        // is reached through onEvent.
        Synchronizer.getSynchronizer(activity, EducationCourse::class.java).synchronize()

    }

    override fun finishRefreshing() {
        // The spinner update and the reload are posted through runOnUiThread because onEvent runs
        // on whichever thread posted the event.
        runOnUiThread {
            view!!.findViewById<SwipeRefreshLayout>(R.id.coursesRefreshLayout).isRefreshing = false
            presenter.loadContent()
        }
    }

    fun onEvent(event: SyncCompletedEvent) {
        // Completion events for other synchronized classes are ignored.
        if (event.subjectClass == EducationCourse::class.java) {
            finishRefreshing()
        }
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = CourseAdapter(activity)
        view!!.findViewById<RecyclerView>(R.id.coursesRecyclerView).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.coursesRecyclerView).adapter = adapter
    }

    override fun onPause() {
        super.onPause()
        // Together with the registration in onResume, this limits delivery to the resumed state. A
        // completion posted while the fragment is paused never reaches it.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

}

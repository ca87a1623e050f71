/*
 * Shows the sessions of one course in a pull-to-refresh list and starts a sync of course sessions
 * when asked. newInstance writes the course id to SharedPreferencesManager, and the fragment reads
 * it back when the view is created and after each sync, so the screen shows whichever id was
 * stored last. A swipe calls refresh, which shows the spinner and starts the Synchronizer. A
 * SyncCompletedEvent for EducationCourseSession then stops the spinner and has the presenter
 * reload from the local store and call showContent or showNoContent. Events reach the fragment
 * only between onResume and onPause, while it is registered with EventBus.
 */
package dk.pridenex.mitforloeb.modules.courses.course_session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.EducationCourseSession

class CourseSessionFragment : AbstractMvpFragment<CourseSessionView, CourseSessionPresenter>(), CourseSessionView {

    /**
     * Created in initRecyclerView; the ?. calls in showContent skip the update while it is still
     * null.
     */
    private var adapter: CourseSessionAdapter? = null

    override fun createPresenter() = CourseSessionPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity!!.title = "Hold"
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.courses_fragment_course_sessions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.courseSessionsRefreshLayout)
                .setOnRefreshListener { refresh(true) }
        initRecyclerView()
        // The id comes from shared preferences, not from the fragment arguments, which newInstance
        // leaves empty.
        presenter.loadContent(SharedPreferencesManager.get().getLong(TAG_COURSE_ID))
    }

    override fun showContent(courseSessions: List<EducationCourseSession>) {
        view!!.findViewById<TextView>(R.id.tv_refresh_hint).visibility = View.VISIBLE
        // Hands the list to the adapter, then notifyDataSetChanged makes the RecyclerView rebind
        // every row.
        adapter?.setItems(courseSessions)
        adapter?.notifyDataSetChanged()
    }

    override fun showNoContent() {
        view!!.findViewById<TextView>(R.id.tv_refresh_hint).visibility = View.VISIBLE
    }

    /**
     * The spinner set here is cleared only by finishRefreshing, which runs when onEvent sees a
     * matching sync completion.
     */
    override fun refresh(showRefreshing: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.courseSessionsRefreshLayout).isRefreshing = showRefreshing
        Synchronizer
                .getSynchronizer(activity, EducationCourseSession::class.java)
                .synchronize()
    }

    /**
     * EventBus finds this handler by its onEvent name; completions for other model classes are
     * ignored, so only a course-session sync ends the refresh.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == EducationCourseSession::class.java) finishRefreshing()
    }

    override fun finishRefreshing() {
        // The event may be posted off the main thread, so the view change and the reload go
        // through runOnUiThread.
        runOnUiThread(this, {
            view!!.findViewById<SwipeRefreshLayout>(R.id.courseSessionsRefreshLayout).isRefreshing = false
            presenter.loadContent(SharedPreferencesManager.get().getLong(TAG_COURSE_ID))
        })
    }

    private fun initRecyclerView() {
        adapter = CourseSessionAdapter(activity)
        view!!.findViewById<RecyclerView>(R.id.courseSessionsRecyclerView)
                .layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.courseSessionsRecyclerView)
                .adapter = adapter
    }

    companion object {

        private val TAG_COURSE_ID = "course_id"

        fun newInstance(courseId: Long): CourseSessionFragment {
            val args = Bundle()
            // The id goes into shared preferences instead of args, so whichever newInstance call
            // ran last decides which course onViewCreated and finishRefreshing load.
            SharedPreferencesManager.get().putLong(TAG_COURSE_ID, courseId)
            val fragment = CourseSessionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.info_icon) presenter.showInfoDialog(activity!!)
        return true
    }

    override fun onPause() {
        super.onPause()
        // Paired with register in onResume, so no sync event reaches a paused fragment.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}

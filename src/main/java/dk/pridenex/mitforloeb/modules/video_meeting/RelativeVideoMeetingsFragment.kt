/*
 * Shows the video meetings for the current user's patient group and CPR in a swipe-to-refresh
 * list. onViewCreated builds the adapter from the database. onResume registers on the EventBus and
 * starts a sync, and onPause unregisters. A SyncCompletedEvent for RelativeVideoMeeting makes
 * onEvent reload the records on the UI thread and push them into the same adapter. The lifecycle
 * runs onViewCreated before onResume, so the adapter and swipe layout exist before any event is
 * handled.
 */
package dk.pridenex.mitforloeb.modules.video_meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.RelativeVideoMeeting
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class RelativeVideoMeetingsFragment: AbstractFragment() {
    private lateinit var meetings: List<RelativeVideoMeeting>
    private lateinit var adapter : RelativeVideoMeetingsAdapter
    private lateinit var swipeLayout: SwipeRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireActivity().setTitle("Videomøder")
        return inflater.inflate(R.layout.relative_video_meetings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeLayout = view.findViewById(R.id.relative_video_meetings_swipelayout)
        swipeLayout.setOnRefreshListener {
            sync()
        }

        populateVideoMeetings()
    }

    /**
     * This runs once per view creation and builds a new adapter over the freshly loaded list.
     * refreshAdapter later reuses this adapter instead of creating another.
     */
    private fun populateVideoMeetings() {
        loadMeetings()

        adapter = RelativeVideoMeetingsAdapter(meetings, requireContext())
        // view!! depends on being called from onViewCreated, after the view exists.
        val recycler = view!!.findViewById<RecyclerView>(R.id.recycler_relative_video_meetings)
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(context)
    }

    private fun sync() {
        Synchronizer.getSynchronizer(context, RelativeVideoMeeting::class.java).synchronize()
    }

    private fun loadMeetings() {
        // The two arguments fill the two placeholders in order. The list therefore changes
        // whenever the current patient group or CPR changes.
        meetings = SugarRecord.find(RelativeVideoMeeting::class.java, "patient_group_id = ? AND patient_cpr = ?", User.Factory.current.currentPatientGroupId.toString(), User.Factory.current.currentCpr)
    }

    private fun refreshAdapter() {
        loadMeetings()
        // notifyDataSetChanged rebinds every visible row. Through the adapter, this also marks
        // newly shown unread meetings as read.
        adapter.items = meetings
        adapter.notifyDataSetChanged()
        // Stops the swipe spinner after every completed meeting sync, including the one started in
        // onResume.
        swipeLayout.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()

        EventBus.getDefault().register(this)
        // Results arrive only through SyncCompletedEvent, so the sync starts once registered.
        sync()
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)

        super.onPause()
    }

    /**
     * EventBus delivers events to methods named onEvent, and events for other synced classes are
     * ignored. refreshAdapter touches views, so it is posted through runOnUiThread.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == RelativeVideoMeeting::class.java) {
            runOnUiThread {
                refreshAdapter()
            }
        }
    }
}

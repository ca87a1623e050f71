/*
 * Shows the messages for one doctor's course, chosen by the server id that newInstance puts in the
 * arguments. Messages are read from the repository newest first, and the ones that were unread are
 * marked as read once shown. Synchronizer runs on create, on pull-to-refresh and after the list is
 * built. While the fragment is resumed it listens on EventBus for the matching SyncCompletedEvent,
 * then reloads the list on the UI thread and stops the refresh spinner. The new-message button
 * opens the compose fragment only when the course allows messaging; otherwise it is hidden and a
 * toast is shown.
 */
package dk.pridenex.mitforloeb.modules.patient_responsible_doctor.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import bridavo.SyncCompletedEvent
import bridavo.Synchronizer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.greenrobot.event.EventBus
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.model.PatientResponsibleDoctor
import dk.pridenex.model.PatientResponsibleDoctorMessage

class PatientResponsibleDoctorMessagesFragment : AbstractFragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private var courseId: Long? = null
    private var course: PatientResponsibleDoctor? = null
    private var messages: List<PatientResponsibleDoctorMessage> = emptyList()
    private var adapter: PatientResponsibleDoctorMessageAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        sync()
        // The arguments must come from newInstance, or the !! throws.
        courseId = arguments!!.getLong(COURSE_ID_KEY)
        // first() throws if no PatientResponsibleDoctor has this server id.
        course = RepositoryFactory.getRepository().find(PatientResponsibleDoctor::class.java, "server_id = ?", arrayOf(courseId.toString())).first() as PatientResponsibleDoctor
        activity?.title = "Patientansvarlig Læge"

        return inflater.inflate(R.layout.patient_responsible_doctor_messages_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        // Both calls need course and courseId from onCreateView. initRecyclerView fills messages
        // before the emptiness check below, and the hint is hidden only when there are messages.
        updateNewMessageButton()
        initRecyclerView()
        if (messages.isNotEmpty()) {
            val emptyText = requireView().findViewById<TextView>(R.id.inbox_empty_hint)
            emptyText.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Events are delivered only between resume and pause, so a sync that finishes while paused
        // does not refresh the list.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    private fun initRecyclerView() {
        messages = messagesFromDatabase()
        adapter = PatientResponsibleDoctorMessageAdapter(messages)
        requireView().findViewById<RecyclerView>(R.id.patient_responsible_doctor_message_recyclerview).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.patient_responsible_doctor_message_recyclerview).layoutManager = LinearLayoutManager(activity)
        // Each message that was unread when loaded is marked as read, after the adapter already
        // holds the list.
        for (message: PatientResponsibleDoctorMessage in messages) {
            if (message.unread()) {
                message.markAsRead()
            }
        }
        sync()
    }

    private fun updateAdapter() {
        messages = messagesFromDatabase()
        adapter?.messages = messages
        adapter?.notifyDataSetChanged()
        // Unlike onViewCreated, this shows the hint again when the list becomes empty.
        requireView().findViewById<TextView>(R.id.inbox_empty_hint).visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun messagesFromDatabase(): List<PatientResponsibleDoctorMessage> {
        // The rows are filtered by courseId as a string and sorted by sent_at DESC, so the newest
        // message comes first.
        return RepositoryFactory.getRepository().find(PatientResponsibleDoctorMessage::class.java,
                "course_id = ?",
                arrayOf(courseId.toString()),
                "sent_at DESC") as List<PatientResponsibleDoctorMessage>
    }

    fun onEvent(completedEvent: SyncCompletedEvent) {
        // Syncs for other subject classes are ignored and leave the spinner running.
        if (completedEvent.subjectClass == PatientResponsibleDoctorMessage::class.java) {
            finishRefreshing()
        }
    }

    override fun onClick(v: View?) {
        val fragment: PatientResponsibleDoctorMessagesNewMessageFragment = PatientResponsibleDoctorMessagesNewMessageFragment.newInstance(course!!.serverID)
        FragmentController.get().transactFragments(activity, fragment, "patient_responsible_doctor_message_new")
    }


    override fun onRefresh() {
        sync()
    }

    fun finishRefreshing() {
        // The event may arrive off the main thread, so the adapter and spinner updates are posted
        // to the UI thread.
        runOnUiThread {
            updateAdapter()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    private fun sync() {
        val sync = Synchronizer.getSynchronizer(context, PatientResponsibleDoctorMessage::class.java)
        sync.synchronize()
    }

    private fun updateNewMessageButton() {
        // A null messageEnabled throws here. The button is wired to onClick only when messaging is
        // enabled.
        if (course?.messageEnabled!!) {
            requireView().findViewById<FloatingActionButton>(R.id.newMessage).setOnClickListener(this)
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.newMessage).visibility = View.GONE
            Toast.makeText(context, "Det er ikke længere muligt at skrive til denne læge!", Toast.LENGTH_LONG).show()

        }
    }

    companion object {

        private const val COURSE_ID_KEY = "course_id"

        /**
         * COURSE_ID_KEY is the same key that onCreateView reads, so this is the way to give the
         * fragment its course.
         */
        fun newInstance(courseId: Long): PatientResponsibleDoctorMessagesFragment {
            val fragment = PatientResponsibleDoctorMessagesFragment()

            val args = Bundle()
            args.putLong(COURSE_ID_KEY, courseId)
            fragment.arguments = args

            return fragment
        }
    }
}

/*
 * Shows the motivation messages in a list, with a text field and button to add one and a long
 * press to delete one. When the view is created, the fragment builds the adapter, asks the
 * presenter to load the list and starts a sync for MotivationMessage records. The presenter
 * changes records and passes a freshly queried list back through showContent, insertItem or
 * removeItem, and these swap the adapter's items and notify it. Sync completion events reach
 * onEvent only between onResume and onPause, and they trigger a full reload.
 */
package dk.pridenex.mitforloeb.modules.motivation_messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.MotivationMessage

import kotlinx.android.synthetic.main.motivation_messages_index.*

import org.jetbrains.anko.support.v4.runOnUiThread

class MotivationMessagesFragment : AbstractMvpFragment<MotivationMessagesView, MotivationMessagesPresenter>(), MotivationMessagesView, View.OnClickListener {

    var adapter: MotivationMessagesRCVAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.motivation_messages_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity!!.title = "Motivations Beskeder"
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before loadContent runs, because showContent uses adapter?. and
        // would otherwise drop the first list without any error.
        initRecyclerView()
        presenter.loadContent()
        // When this sync finishes, a SyncCompletedEvent reaches onEvent, which reloads the list if
        // the fragment is resumed.
        Synchronizer.getSynchronizer(activity, MotivationMessage::class.java).synchronize()

        motivation_message_bttn_new.setOnClickListener(this)
    }

    override fun createPresenter(): MotivationMessagesPresenter {
        return MotivationMessagesPresenter()
    }

    override fun showContent(motivationMessages: List<MotivationMessage>) {
        adapter?.items = motivationMessages
        adapter?.notifyDataSetChanged()
    }

    /**
     * The whole list is replaced, but only one removal is announced, so position must be the index
     * the message had in the previous list.
     */
    override fun removeItem(motivationMessages: List<MotivationMessage>, position: Int){
        adapter?.items = motivationMessages
        adapter!!.notifyItemRemoved(position)
    }

    /**
     * Index 0 matches the presenter's newest-first order, where a new message is expected to come
     * first.
     */
    override fun insertItem(motivationMessages: List<MotivationMessage>){
        adapter?.items = motivationMessages
        adapter!!.notifyItemInserted(0)
    }

    private fun initRecyclerView() {
        adapter = MotivationMessagesRCVAdapter(activity!!)
        motivation_messages_rcv.adapter = adapter
        motivation_messages_rcv.layoutManager = LinearLayoutManager(activity)
        motivation_messages_rcv.addOnItemTouchListener(RecyclerTouchListener(activity, motivation_messages_rcv, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View?, position: Int) {}

            // A long press deletes the message
            override fun onLongClick(view: View?, position: Int) {
                // The message is taken from the adapter's current items at the pressed row, and
                // the position is passed on so the same row is removed afterwards.
                presenter.deleteMotivationMessage(adapter!!.items[position], position)
            }
        }))
    }

    override fun onClick(v: View?) {
        DeviceUtil.hideKeyboard(activity)

        if (v == motivation_message_bttn_new){
            // The save runs 100 ms later on the button's message queue, after the keyboard is
            // hidden. The field is read at that moment and then cleared, so an empty field still
            // saves an empty message.
            motivation_message_bttn_new.postDelayed({
                presenter.saveMotivationMessage(motivation_message_text_new.text.toString())
                motivation_message_text_new.setText("")
            }, 100)

        }
    }

    /**
     * greenrobot EventBus calls methods named onEvent, and the delivering thread may not be the UI
     * thread. The reload is therefore posted to the UI thread, and events for other record classes
     * are ignored.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == dk.pridenex.model.MotivationMessage::class.java) {
            runOnUiThread { presenter.loadContent() }
        }
    }

    /**
     * Unregistering here matches the register call in onResume, so events are never delivered
     * while the fragment is paused.
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

}

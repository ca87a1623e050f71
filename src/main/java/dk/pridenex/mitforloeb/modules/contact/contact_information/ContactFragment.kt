/*
 * Lists contact entries in a RecyclerView and places phone calls for its presenter. On view
 * creation it starts a Synchronizer run for ContactRequest, builds the list with its adapter and
 * touch listener, then asks the presenter to load content. That content comes back through
 * showContent and refreshContent. Item taps go to the presenter by position. checkPermission,
 * reached through ContactView, calls presenter.callPhoneNumber at once when CALL_PHONE is granted;
 * otherwise it requests the permission and the call follows a grant.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_information

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bridavo.Synchronizer

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.ContactRequest

import java.io.Serializable

class ContactFragment : AbstractMvpFragment<ContactView, ContactPresenter>(), ContactView, Serializable {

    private var contactAdapter: ContactAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity!!.setTitle(R.string.fragment_contact_title)
        return inflater.inflate(R.layout.contact_fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Synchronizer.getSynchronizer(this.activity, ContactRequest::class.java).synchronize()
        // The adapter has to exist before loadContent, since showContent only fills contactAdapter
        // when it is set.
        setUpRecyclerView()

        presenter.loadContent(activity!!)
    }

    override fun createPresenter(): ContactPresenter = ContactPresenter()

    private fun setUpRecyclerView() {
        contactAdapter = ContactAdapter(activity);
        view!!.findViewById<RecyclerView>(R.id.contactRCV).adapter = contactAdapter
        view!!.findViewById<RecyclerView>(R.id.contactRCV).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Only taps matter here. The position is passed on unchanged, so the presenter must index
        // the same item list it gave to showContent.
        view!!.findViewById<RecyclerView>(R.id.contactRCV).addOnItemTouchListener(RecyclerTouchListener(activity, view!!.findViewById<RecyclerView>(R.id.contactRCV), object : RecyclerTouchListener.ClickListener {
            override fun onLongClick(view: View, position: Int) {
                // Do nothing
            }

            override fun onClick(view: View, position: Int) {
                presenter.onClick(position)
            }
        }))
    }

    override fun showContent(items: List<Any>) {
        // contactAdapter is null only before setUpRecyclerView has run, and in that case the items
        // are dropped.
        contactAdapter?.setItems(items)
        view!!.findViewById<RecyclerView>(R.id.contactRCV).adapter = contactAdapter
        view!!.findViewById<RecyclerView>(R.id.contactRCV).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    override fun refreshContent() {
        contactAdapter?.notifyDataSetChanged()
    }

    override fun checkPermission() {
        // The context is cast to Activity for the permission request, so the fragment must be
        // attached to an Activity.
        val context = context!!
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.CALL_PHONE), PERMISSION_REQUEST_PHONE)
            } else {
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.CALL_PHONE), PERMISSION_REQUEST_PHONE)
            }
        } else {
            presenter.callPhoneNumber()
        }

    }

    /**
     * An empty grantResults means the request was cancelled. A denial or a cancel leaves the call
     * unmade, with no feedback to the user.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_PHONE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.callPhoneNumber()
            }
        }
    }

    companion object {
        /**
         * Request code that ties the CALL_PHONE request to its result.
         */
        private const val PERMISSION_REQUEST_PHONE = 1
    }
}

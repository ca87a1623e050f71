/*
 * Shows a two-entry menu list and, on a tap, builds the matching screen fragment and passes it to
 * FragmentController to swap it in. The list is filled from onViewCreated because initListView
 * finds the ListView through requireView, which needs the view to exist.
 */
package dk.pridenex.mitforloeb.modules.dialogue_menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.appointments.AppointmentFragment
import dk.pridenex.mitforloeb.modules.audio_sessions.index.AudioSessionsFragment
import dk.pridenex.mitforloeb.util.AbstractFragment

class DialogueMenuFragment : AbstractFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialogue_menu_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListView()
    }

    private fun initListView() {
        // Shared across clicks: an unknown position reuses the last chosen fragment
        var fragment: Fragment? = null
        // Array order fixes the mapping in the click handler: position 0 opens
        // AudioSessionsFragment and position 1 opens AppointmentFragment.
        val items = arrayOf("Lydoptagelser", "Mine Aftaler")
        val list = requireView().findViewById<ListView>(R.id.menu_list)
        // activity!! throws if the fragment is not attached when the adapter is built.
        list.adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, items)
        list.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
               when(position) {
                   0 -> fragment = AudioSessionsFragment()
                   1 -> fragment = AppointmentFragment()
               }
                // Each tap on row 0 or 1 creates a new fragment instance before the transaction,
                // so repeated taps on one row do not reuse an earlier instance.
                FragmentController.get()
                    .transactFragments(activity, fragment, "")
            }
        }
    }

}

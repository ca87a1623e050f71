/*
 * Lets the user create a named event for a given date. newInstance stores the date as a string
 * argument. onCreateView sets the title and turns on the options menu, and onViewCreated binds the
 * name field and copies the switch state into eventShared. Tapping save builds a
 * PatientReportedSymptomEvent from these values and the date, marks it dirty, hides the keyboard
 * and pops the back stack.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch

import androidx.fragment.app.FragmentActivity

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DeviceUtil
import dk.pridenex.model.PatientReportedSymptomEvent
import dk.pridenex.model.User

import org.joda.time.DateTime

class SymptomEventNewFragment  : AbstractFragment() {

    companion object{
        /**
         * The date is stored with toString(), and the save handler reads it back with
         * DateTime.parse, so the two formats must stay in step.
         */
        fun newInstance(date: DateTime) : SymptomEventNewFragment{
            val fragment = SymptomEventNewFragment()
            val bundle = Bundle()
            bundle.putString("date", date.toString())
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var eventNameEdit : EditText
    /**
     * Starts as true and changes only through the switch listener, so if the switch is never
     * touched, the event is saved with true.
     */
    private var eventShared: Boolean? = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! throws if the fragment is not attached to an activity.
        activity!!.setTitle("Ny begivenhed")
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.patient_reported_symptom_event_new_fragment, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventNameEdit = view.findViewById(R.id.edt_event_name)
        val eventSharedSwitch = view.findViewById<Switch>(R.id.switch_event_shared)

        eventSharedSwitch.setOnCheckedChangeListener { _, isChecked ->
            eventShared = isChecked
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    /**
     * Only the save item takes this path. A blank name saves nothing but still closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.save_icon) return super.onOptionsItemSelected(item)

        // A name of only whitespace counts as blank. A non-blank name is saved without trimming.
        if(!eventNameEdit.text.isBlank()){
            val event = PatientReportedSymptomEvent()
            event.cpr = User.getCurrent().currentCpr
            event.name = eventNameEdit.text.toString()
            event.shared = eventShared
            event.registeredAt = DateTime.parse(arguments!!.getString("date")).toDate()
            event.makeDirty()
        }

        DeviceUtil.hideKeyboard(context)
        // This cast requires the fragment to be hosted in a FragmentActivity.
        val fragmentManager = (context as FragmentActivity).supportFragmentManager
        fragmentManager.popBackStackImmediate()

        return super.onOptionsItemSelected(item)
    }
}

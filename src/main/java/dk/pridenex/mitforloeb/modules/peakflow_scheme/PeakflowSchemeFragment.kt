/*
 * Shows the stored peakflow action plan and the newest peakflow measurement, and redraws each one
 * when its background sync finishes. onCreateView starts syncing PeakflowScheme and
 * SingleValueData, and onViewCreated draws whatever is already stored. While the fragment is
 * resumed it is registered on EventBus. onEvent then redraws the plan or the measurement card on
 * the UI thread, depending on the subject class of each SyncCompletedEvent. The add button, the
 * latest-entry card and the menu navigate through FragmentController to the entry screen or the
 * graph.
 */
package dk.pridenex.mitforloeb.modules.peakflow_scheme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.cardview.widget.CardView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.modules.my_data.Measurement
import dk.pridenex.mitforloeb.modules.my_data.single_value.SingleValueFragment
import dk.pridenex.mitforloeb.modules.my_data.single_value_data.graph.SVDGraphFragment
import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.GlobalData
import dk.pridenex.model.PeakflowScheme
import dk.pridenex.model.SingleValueData

class PeakflowSchemeFragment : AbstractFragment() {

    /**
     * Set by showScheme; it stays null when no scheme is stored, and then the layout keeps its
     * inflated visibility.
     */
    private var peakflowScheme: PeakflowScheme? = null
    /**
     * Newest PeakFlow row. The card's click listener reads this field when it is clicked, so it
     * sees later refreshes.
     */
    private var latestPeakflowMeasurement: SingleValueData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireActivity().title = "Peakflow Handleplan"
        // Sync starts before the view exists. Its results are only drawn through onEvent once the
        // fragment is registered in onResume.
        sync()
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.peakflow_scheme_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showScheme()
        showMeasurement()

        requireView().findViewById<FloatingActionButton>(R.id.fab_create_peakflow).setOnClickListener {
            // Unlike the card click in showMeasurement, no instance is attached here.
            val fragment = SingleValueFragment.newInstance(Measurement("PeakFlow", GlobalData.myDataObject("PeakFlow")))
            FragmentController.get().transactFragments(activity, fragment, "measurement_fragment")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.measurement_menu_without_info, menu)
    }

    /**
     * The item id is not checked, so any menu item opens the PeakFlow graph; the return value
     * comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment = SVDGraphFragment.newInstance("Peakflow", "PeakFlow")
        FragmentController.get().transactFragments(activity, fragment, "peakflow_graph")

        return super.onOptionsItemSelected(item)
    }

    private fun showScheme() {
        // firstOrNull yields null when the repository returns no scheme, and then nothing below
        // runs.
        peakflowScheme = RepositoryFactory.getRepository().find(PeakflowScheme::class.java, "").firstOrNull() as PeakflowScheme?

        if (peakflowScheme != null) {
            // Views are only switched from the no-plan state to the plan state here; nothing
            // switches them back.
            requireView().findViewById<TextView>(R.id.txt_peakflow_scheme_disclaimer).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_peakflow_scheme).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.fab_create_peakflow).visibility = View.VISIBLE


            requireView().findViewById<TextView>(R.id.txt_green_values).text = peakflowScheme!!.greenValuesText
            requireView().findViewById<TextView>(R.id.txt_yellow_values).text = peakflowScheme!!.yellowValuesText
            requireView().findViewById<TextView>(R.id.txt_red_value).text = peakflowScheme!!.redValueText

            // Green and yellow get a description from topValueText and middleValueText; red has
            // only a value text.
            requireView().findViewById<TextView>(R.id.txt_green_description).text = peakflowScheme!!.topValueText
            requireView().findViewById<TextView>(R.id.txt_yellow_description).text = peakflowScheme!!.middleValueText
        }
    }

    private fun showMeasurement() {
        // Ordering by measured_at DESC puts the newest PeakFlow row first, and firstOrNull gives
        // null when there are none.
        latestPeakflowMeasurement = RepositoryFactory.getRepository().find(SingleValueData::class.java,
                "measure = ?", arrayOf("PeakFlow"), orderBy = "measured_at DESC").firstOrNull() as SingleValueData?

        if (latestPeakflowMeasurement != null) {
            requireView().findViewById<CardView>(R.id.latest_peakflow_entry).visibility = View.VISIBLE

            // For example, a measurement at 14:07 on 5 March is shown as "05/3 14:07".
            requireView().findViewById<TextView>(R.id.txt_peakflow_measurement_date).text = DateUtil.formatDateCustom(latestPeakflowMeasurement!!.measuredAt, "dd/M HH:mm", "--/- --:--")
            // The stored value gets a unit suffix, so 450 is shown as "450 L/min".
            requireView().findViewById<TextView>(R.id.txt_peakflow_measurement_entry).text = "${latestPeakflowMeasurement!!.value} L/min"

            // The lock and note icons are shown or hidden on each redraw to match the latest measurement.
            if (latestPeakflowMeasurement!!.signedAt != null) {
                requireView().findViewById<ImageView>(R.id.img_lock).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.img_lock).visibility = View.GONE
            }

            // note is read as a non-null string; an empty note hides the note icon.
            if (latestPeakflowMeasurement!!.note.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.img_note).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.img_note).visibility = View.GONE
            }

            // The listener is set again on each redraw, replacing the previous one.
            requireView().findViewById<CardView>(R.id.latest_peakflow_entry).setOnClickListener {
                val measurement = Measurement("PeakFlow", GlobalData.myDataObject("PeakFlow"))
                // Attaches the displayed row to the measurement, which the add-button path leaves
                // unset.
                measurement.instance = latestPeakflowMeasurement

                val fragment = SingleValueFragment.newInstance(measurement)
                FragmentController.get().transactFragments(activity, fragment, "measurement_fragment")
            }
        }
    }

    private fun sync() {
        // Each class has its own synchronizer; onEvent tells their completions apart by subject
        // class.
        Synchronizer.getSynchronizer(context, PeakflowScheme::class.java).synchronize()
        Synchronizer.getSynchronizer(context, SingleValueData::class.java).synchronize()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the pair balanced; events that
        // arrive while the fragment is paused are not received here.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * EventBus finds this handler by its onEvent name and may call it off the main thread, so
     * drawing goes through runOnUiThread. This requires the hosting context to be MainActivity.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.getSubjectClass() == PeakflowScheme::class.java) {
            (context as MainActivity).runOnUiThread { showScheme() }
        }

        if (completedEvent.getSubjectClass() == SingleValueData::class.java) {
            (context as MainActivity).runOnUiThread { showMeasurement() }
        }
    }

}

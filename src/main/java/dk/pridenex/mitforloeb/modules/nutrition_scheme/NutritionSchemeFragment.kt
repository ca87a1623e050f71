/*
 * Shows the nutrition scheme screen. The presenter pushes the current scheme's fields through the
 * show methods as preformatted strings, and the earlier schemes through showOldSchemes into a
 * RecyclerView. Each time the screen resumes, it registers with EventBus and starts a
 * NutritionScheme synchronization. It unregisters on pause, so sync events posted while it is
 * paused do not reach it. setUpRCV must run before the presenter's first load, because
 * showOldSchemes only fills an adapter that already exists.
 */
package dk.pridenex.mitforloeb.modules.nutrition_scheme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import bridavo.SyncCompletedEvent
import bridavo.Synchronizer

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.NutritionScheme

class NutritionSchemeFragment : AbstractMvpFragment<NutritionSchemeView, NutritionSchemePresenter>(), NutritionSchemeView {

    /**
     * Null until setUpRCV runs in onViewCreated. showOldSchemes uses safe calls, so a list pushed
     * before then is dropped.
     */
    var adapter: NutritionSchemeAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Sets the activity title each time the view is created. activity!! throws if the fragment
        // is not attached.
        activity!!.setTitle("Ernæringsskema")
        return inflater.inflate(R.layout.nutrition_scheme_fragment_schema, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpRCV()
        // Loads local data right away. The screen shows stored schemes first and refreshes when
        // onEvent reports the sync started in onResume as done.
        presenter.loadContent()
    }

    override fun onResume() {
        super.onResume()
        // Registering before synchronize() is started means a completion event posted by that sync
        // can reach onEvent.
        EventBus.getDefault().register(this)
        Synchronizer.getSynchronizer(activity, NutritionScheme::class.java).synchronize()
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun createPresenter(): NutritionSchemePresenter {
        return NutritionSchemePresenter()
    }

    /**
     * Completion events for other model classes are ignored. Only a NutritionScheme sync triggers
     * a reload, on the UI thread: EventBus calls this on the syncing thread.
     */
    fun onEvent(completedEvent: SyncCompletedEvent) {
        if (completedEvent.subjectClass == NutritionScheme::class.java) {
            runOnUiThread(this) { presenter.loadContent() }
        }
    }

    private fun setUpRCV() {
        adapter = NutritionSchemeAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.oldSchemesRCV).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.oldSchemesRCV).adapter = adapter
    }

    /**
     * Each show method sets one field from a string the presenter has already formatted. They look
     * up views through requireView, so they throw if called after the view is destroyed.
     */
    override fun showMilkPerMeal(milkPerMeal: String) {
        requireView().findViewById<TextView>(R.id.milkPrMeal).text = milkPerMeal
    }

    override fun showMealsPerDay(mealsPerDay: String) {
        requireView().findViewById<TextView>(R.id.mealsPrDay).text = mealsPerDay
    }

    override fun showMilkPerDay(milkPerDay: String) {
        requireView().findViewById<TextView>(R.id.milkPrDay).text = milkPerDay
    }

    override fun showFM85(fm85: String) {
        requireView().findViewById<TextView>(R.id.fm85Protein).text = fm85
    }

    override fun showIron(iron: String) {
        requireView().findViewById<TextView>(R.id.txtIron).text = iron
    }

    override fun showDVitamin(dVitamin: String) {
        requireView().findViewById<TextView>(R.id.txtDVitamin).text = dVitamin
    }

    override fun showWeight(weight: String) {
        requireView().findViewById<TextView>(R.id.txtWeight).text = weight
    }

    override fun showCoefficient(coefficient: String) {
        requireView().findViewById<TextView>(R.id.txtCoefficient).text = coefficient
    }

    /**
     * Makes the phosphate block visible every time, so it reappears after an earlier
     * hidePhosphate.
     */
    override fun showPhosphate(phosphateValue: String, phosphate: String) {
        requireView().findViewById<LinearLayout>(R.id.phosphate_holder).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtPhosphateValue).text = phosphateValue
        requireView().findViewById<TextView>(R.id.txtPhosphate).text = phosphate
    }

    /**
     * GONE removes the block from the layout as well as hiding it.
     */
    override fun hidePhosphate() {
        requireView().findViewById<LinearLayout>(R.id.phosphate_holder).visibility = View.GONE
    }

    override fun showSignedBy(signedBy: String) {
        requireView().findViewById<TextView>(R.id.txtSignedBy).text = signedBy
    }

    override fun showSignedAt(signedAt: String) {
        requireView().findViewById<TextView>(R.id.txtSignedAt).text = signedAt
    }

    override fun showOldSchemes(schemes: MutableList<NutritionScheme>) {
        // Stores a reference to the given list rather than a copy, then redraws all rows. Later
        // changes to that list show up on the next redraw.
        adapter?.items = schemes
        adapter?.notifyDataSetChanged()
    }
}

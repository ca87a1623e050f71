/*
 * Shows one day's calcium and D-vitamin intake against stored recommendations, lists that day's
 * food entries, and colours a calendar by how well each day met both targets. The fragment is the
 * view side of a presenter: it wires clicks and calendar picks to the presenter, which calls back
 * into the show methods to fill text fields, progress bars and the list. Calendar colouring is
 * computed here directly from all stored food entries. While resumed it listens on EventBus for
 * completed syncs of food entries and then reloads both the presenter content and the colours.
 */
package dk.pridenex.mitforloeb.modules.health.food

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import bridavo.SyncCompletedEvent

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

import de.greenrobot.event.EventBus

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.mitforloeb.util.DayDecorator
import dk.pridenex.model.FoodEntry
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.Date
import java.util.HashMap
import java.util.HashSet

class FoodEntriesFragment : AbstractMvpFragment<FoodEntriesView, FoodEntriesPresenter>(), FoodEntriesView , View.OnClickListener {

	/**
	 * Created in initRecyclerView; showFood and the row click handler dereference it with !!, so
	 * they rely on that having run first.
	 */
	var adapter: FoodEntriesRCVAdapter? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.health_food_entries_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Must come before loadContent, because the presenter's callback into showFood needs the
		// adapter to exist.
		initRecyclerView()
		presenter.loadContent(activity!!)


		requireView().findViewById<TextView>(R.id.prev_date).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.selected_date).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.next_date).setOnClickListener(this)
		requireView().findViewById<ImageView>(R.id.new_food).setOnClickListener(this)
		requireView().findViewById<ImageView>(R.id.info).setOnClickListener(this)


		// The calendar opens with today selected.
		requireView().findViewById<MaterialCalendarView>(R.id.food_calendar_view).selectedDate = CalendarDay.from(Date())
		// Picking a day hands it to the presenter and then flips the calendar's visibility, which
		// hides it again when it was opened via the selected-date label.
		requireView().findViewById<MaterialCalendarView>(R.id.food_calendar_view).setOnDateChangedListener { _, date, selected -> presenter.onDateSelected(date.date); toggleCalendarView() }
		overLayCalendarColors()


	}


	override fun createPresenter(): FoodEntriesPresenter {
		return FoodEntriesPresenter()
	}

	private fun overLayCalendarColors() {
		val dateMap: HashMap<String, Array<Double>> = HashMap<String, Array<Double>>()
		// Only entries whose deletedAt is null are counted.
		val foodEntries: List<FoodEntry> = SugarRecord.listAll(FoodEntry::class.java).filter { it.deletedAt == null }

		foodEntries.forEach {
			// Entries are grouped by formatted day string, and parseDate turns each key back into
			// a date further down.
			val date = DateUtil.formatDate(it.createdAt)
			if (dateMap.containsKey(date)) {
				// Adds to the day's running totals in place: index 0 holds calcium and index 1
				// holds D vitamin.
				dateMap[date]!![0] += it.calcium // Kalcium
				dateMap[date]!![1] += it.dVitamin // D
			} else {
				// The first entry of a day seeds its totals.
				dateMap[date] = arrayOf(it.calcium, it.dVitamin)
			}
		}


		val noMatch = HashSet<CalendarDay>()
		val someMatch = HashSet<CalendarDay>()
		val allMatch = HashSet<CalendarDay>()


		val recommendedCalcium = SharedPreferencesManager.get().recommendedCalcium
		val recommendedDVitamin = SharedPreferencesManager.get().recommendedDVitamin

		// Days are grouped by how many of the two daily recommendations were exceeded
		for ((key, value) in dateMap) {
			// The comparisons are strict, so a total equal to the recommendation counts as not
			// met. For example, with recommendations of 800 and 20, a day at 900 and 10 meets
			// exactly one and goes to someMatch, while a day at 800 and 20 goes to noMatch.
			when {
				value[0] > recommendedCalcium && value[1] > recommendedDVitamin -> allMatch.add(CalendarDay.from(DateUtil.parseDate(key)))
				value[0] > recommendedCalcium && value[1] <= recommendedDVitamin || (value[1] > recommendedDVitamin && value[0] <= recommendedCalcium) -> someMatch.add(CalendarDay.from(DateUtil.parseDate(key)))
				else -> noMatch.add(CalendarDay.from(DateUtil.parseDate(key)))
			}
		}

		// Clears the previous decorators so that recolouring after a sync replaces the colours
		// instead of stacking new ones on top.
		requireView().findViewById<MaterialCalendarView>(R.id.food_calendar_view).removeDecorators()
		// Red marks days meeting neither target, yellow marks days meeting one and green marks
		// days meeting both.
		requireView().findViewById<MaterialCalendarView>(R.id.food_calendar_view).addDecorator(DayDecorator(Color.RED, noMatch))
		requireView().findViewById<MaterialCalendarView>(R.id.food_calendar_view).addDecorator(DayDecorator(Color.YELLOW, someMatch))
		requireView().findViewById<MaterialCalendarView>(R.id.food_calendar_view).addDecorator(DayDecorator(Color.GREEN, allMatch))
	}


	override fun showCalcium(calcium: String) {
		requireView().findViewById<TextView>(R.id.calcium_for_date).text = calcium
	}

	override fun showRecommendedCalcium(calcium: String) {
		requireView().findViewById<TextView>(R.id.recommended_calcium).text = calcium
	}

	override fun showCalciumProgress(progress: Int) {
		requireView().findViewById<ProgressBar>(R.id.progress_calcium).progress = progress
	}


	override fun showDVitamin(dVitamin: String) {
		requireView().findViewById<TextView>(R.id.d_vitamin_for_date).text = dVitamin
	}

	override fun showRecommendedDVitamin(dVitamin: String) {
		requireView().findViewById<TextView>(R.id.recommended_d_vitamin).text = dVitamin
	}

	override fun showDVitaminProgress(progress: Int) {
		requireView().findViewById<ProgressBar>(R.id.progress_d_vitamin).progress = progress
	}

	override fun showPreviousDate(date: String) {
		requireView().findViewById<TextView>(R.id.prev_date).text = date
	}

	override fun showSelectedDate(date: String) {
		requireView().findViewById<TextView>(R.id.selected_date).text = date
	}


	override fun showNextDate(date: String) {
		requireView().findViewById<TextView>(R.id.next_date).text = date
	}

	override fun showFood(food: List<FoodEntry>) {
		adapter!!.items = food
		// Replaces the whole list and redraws every row.
		adapter!!.notifyDataSetChanged()
	}

	private fun initRecyclerView() {
		adapter = FoodEntriesRCVAdapter(activity!!)
		requireView().findViewById<RecyclerView>(R.id.food_entries_rcv).adapter = adapter
		requireView().findViewById<RecyclerView>(R.id.food_entries_rcv).layoutManager = LinearLayoutManager(activity as Context, RecyclerView.VERTICAL, false)
		requireView().findViewById<RecyclerView>(R.id.food_entries_rcv).addOnItemTouchListener(RecyclerTouchListener(activity as Context, requireView().findViewById<RecyclerView>(R.id.food_entries_rcv), object : RecyclerTouchListener.ClickListener {
			override fun onClick(v: View, position: Int) {
				// Tapping a row asks the presenter to open the edit dialog for the entry at that
				// position.
				presenter.modifyFoodDialog(adapter!!.items[position] as FoodEntry)
			}

			override fun onLongClick(v: View, position: Int) {
				// Nothing
			}
		}))
	}


	private fun toggleCalendarView() {
		// Shows the calendar card when it is hidden and hides it when it is visible.
		if (requireView().findViewById<CardView>(R.id.food_calendar_view_wrapper).visibility == View.VISIBLE) {
			requireView().findViewById<CardView>(R.id.food_calendar_view_wrapper).visibility = View.GONE
		} else {
			requireView().findViewById<CardView>(R.id.food_calendar_view_wrapper).visibility = View.VISIBLE
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			// Each branch compares the clicked view's id with the id of the view found under that
			// resource.
			requireView().findViewById<TextView>(R.id.prev_date).id -> presenter.previousDate()
			requireView().findViewById<TextView>(R.id.selected_date).id -> toggleCalendarView()
			requireView().findViewById<TextView>(R.id.next_date).id -> presenter.nextDate()
			requireView().findViewById<ImageView>(R.id.new_food).id -> presenter.newFoodDialog()
			requireView().findViewById<ImageView>(R.id.info).id -> {
				val builder = AlertDialog.Builder(activity!!)
				// The message is stored in shared preferences as HTML and rendered with
				// Html.fromHtml.
				builder.setMessage(Html.fromHtml(SharedPreferencesManager.get().osteoporosisInformation))

				builder.setNegativeButton(
						"Ok"
				) { dialog, _ -> dialog.dismiss() }
				builder.create()
				builder.show()

			}
		}
	}


	/**
	 * Called by EventBus by its method name, which is why it has no callers in code and carries
	 * the unused suppression.
	 */
	@Suppress("UNUSED", "unused")
	fun onEvent(completedEvent: SyncCompletedEvent) {
		// Only syncs whose subject class is FoodEntry trigger a reload.
		if (completedEvent.subjectClass == FoodEntry::class.java) {
			// Reloading the presenter content and recolouring the calendar both touch views, so
			// they are run through runOnUiThread.
			runOnUiThread {
				presenter.loadContent(activity!!)
				overLayCalendarColors()
			}
		}
	}

	override fun onPause() {
		// The fragment is registered only between onResume and onPause, so sync events that happen
		// while it is paused are not delivered here.
		EventBus.getDefault().unregister(this)
		super.onPause()
	}

	override fun onResume() {
		super.onResume()
		EventBus.getDefault().register(this)
	}
}

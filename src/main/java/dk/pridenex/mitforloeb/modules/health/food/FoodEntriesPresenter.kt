/*
 * Shows one day's food log for the current user. It reads that user's food entries that are not
 * deleted and keeps those created on the selected day. It sums their calcium and vitamin D and
 * pushes the totals, the recommended amounts, the progress percentages and the list to the
 * attached view. currentDate is changed only through onDateSelected, which updates the date labels
 * and re-renders the day. loadContent must run first, because it stores the Context that the
 * dialog methods cast; the presenter listens for saves so that a saved entry reloads the day.
 */
package dk.pridenex.mitforloeb.modules.health.food

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.modules.health.food.modify.ModifyFoodEntryDialog
import dk.pridenex.mitforloeb.modules.health.food.modify.OnFoodEntrySavedListener
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.FoodEntry
import dk.pridenex.model.FoodItem
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.query.Condition
import dk.pridenex.sugarcipherlib.query.Select

import java.util.Calendar
import java.util.Date

class FoodEntriesPresenter : MvpBasePresenter<FoodEntriesView>(), OnFoodEntrySavedListener {
    private var currentDate: Date = Date()
    private var context: Context? = null

    fun loadContent(context: Context) {
        // The context is stored even when no view is attached, so the dialogs and onSave can still
        // use it later.
        this.context = context

        if (!isViewAttached) {
            return
        }

        onDateSelected(currentDate)
        showForDate()

        // Ensure a list of existing food items is available.
        FoodItem().storeAll()
    }

    private fun showForDate() {
        // Get food entries
        val foodEntries: List<FoodEntry> =  Select.from(FoodEntry::class.java)
                .where(
                        Condition.prop("cpr").eq(User.getCurrent().currentCpr),
                        Condition.prop("deleted_at").isNull()
                    )
                .orderBy("created_at ASC")
                .list()
                .filter {
                    // Dates are compared as formatted strings, so an entry created at any time on
                    // the selected calendar day matches.
                    DateUtil.formatDate(currentDate) == DateUtil.formatDate(it.createdAt)
                }

        val showFoodEntries = foodEntries

        var calcium = 0.0
        var dVitamin = 0.0
        // On a day with no entries the totals stay 0.0, which gives "0mg", "0µg" and zero
        // progress.
        foodEntries.forEach {
            calcium += it.calcium
            dVitamin += it.dVitamin
        }

        view?.showCalcium("${calcium.toInt()}mg")
        val recommendedCalcium = SharedPreferencesManager.get().recommendedCalcium
        view?.showRecommendedCalcium("${recommendedCalcium}mg")
        // Progress is a truncated percentage: 900mg against 1200 gives 75, and intake above the
        // recommendation gives values over 100.
        view?.showCalciumProgress(((calcium / recommendedCalcium) * 100).toInt())

        view?.showDVitamin("${dVitamin.toInt()}µg")
        val recommendedDVitamin = SharedPreferencesManager.get().recommendedDVitamin
        view?.showRecommendedDVitamin("${recommendedDVitamin}µg")
        view?.showDVitaminProgress(((dVitamin / recommendedDVitamin) * 100).toInt())

        view?.showFood(showFoodEntries)
    }

    fun previousDate() {
        val cal = Calendar.getInstance()
        cal.time = currentDate
        cal.add(Calendar.DAY_OF_YEAR, -1)
        onDateSelected(cal.time)
    }

    fun nextDate() {
        val cal = Calendar.getInstance()
        cal.time = currentDate
        cal.add(Calendar.DAY_OF_YEAR, 1)
        onDateSelected(cal.time)
    }

    fun newFoodDialog() {
        // Casts the Context stored by loadContent, so loadContent must be called first and the
        // Context must be a FragmentActivity.
        val fm = (context as FragmentActivity).supportFragmentManager
        val ft = fm.beginTransaction()

        // Passing a null entry opens the dialog for a new entry on the selected date.
        val dialog = ModifyFoodEntryDialog.newInstance(null, currentDate)
        dialog.onFoodEntrySavedListener = this
        dialog.show(ft, "dialog")
    }

    fun modifyFoodDialog(foodEntry: FoodEntry) {
        val fm = (context as FragmentActivity).supportFragmentManager
        val ft = fm.beginTransaction()

        val dialog = ModifyFoodEntryDialog.newInstance(foodEntry, currentDate)
        dialog.onFoodEntrySavedListener = this
        dialog.show(ft, "dialog")
    }

    fun onDateSelected(selectedDate: Date) {
        currentDate = selectedDate
        val cal = Calendar.getInstance()
        cal.time = selectedDate
        cal.add(Calendar.DAY_OF_YEAR, -1)
        val previousDate = cal.time
        // The calendar already stands one day before the selection, so adding two lands on the day
        // after it; selecting the 10th shows the 9th and the 11th.
        cal.add(Calendar.DAY_OF_YEAR, 2)
        val nextDate = cal.time

        view?.showPreviousDate(DateUtil.formatDate(previousDate))
        view?.showSelectedDate(DateUtil.formatDate(selectedDate))
        view?.showNextDate(DateUtil.formatDate(nextDate))

        showForDate()
    }

    override fun onSave() {
        // Called by the dialog after a save; it reloads the whole day, and throws if loadContent
        // never supplied a Context.
        context?.let {
            loadContent(context = it)
        } ?: throw NullPointerException()
    }
}

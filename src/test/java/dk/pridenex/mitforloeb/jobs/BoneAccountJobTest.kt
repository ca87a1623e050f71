package dk.pridenex.mitforloeb.jobs

import com.squareup.timessquare.CalendarPickerView
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.ExerciseEntry
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Date

/** The bone account's food entries and day totals, and exercise days saved from the exercise tab; medicine tab. */
@RunWith(RobolectricTestRunner::class)
class BoneAccountJobTest {
    @Test
    fun foodTotalsPerDayAndExerciseDaysAreSaved() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Min knoglekonto")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#recommended_calcium 1000mg"))
        // A new entry saved with its portions empty saves nothing, on an empty day and on a day with the same food.
        AppHost.tap(a, "#new_food")
        AppHost.tap(a, "#save_food")
        // Two portions of milk today, then one more: the same food on the same day is one row of three portions.
        for (portions in listOf("2", "1")) {
            AppHost.tap(a, "#new_food")
            AppHost.type(a, "#num_of_portions", portions)
            AppHost.tap(a, "#save_food")
        }
        AppHost.tap(a, "#new_food")
        AppHost.tap(a, "#save_food")
        val today = AppHost.screen(a)
        assertTrue(today, today.contains("#calcium_for_date 720mg") && today.contains("720.0mg kalk"))
        assertEquals(today, 1, today.lines().count { it == "#title Mælk" })
        assertEquals(listOf(2.0, 3.0), AppHost.serverRecords("v15/food_entries", "food_item_id", "1").map { it.get("amount").asDouble }.sorted())
        // Editing the day's row sets its portions; the row is not merged into itself.
        AppHost.tap(a, "#title Mælk")
        AppHost.type(a, "#num_of_portions", "4")
        AppHost.tap(a, "#save_food")
        assertEquals(listOf(2.0, 4.0), AppHost.serverRecords("v15/food_entries", "food_item_id", "1").map { it.get("amount").asDouble }.sorted())
        // The seed's entry is from 16-12-2026.
        repeat(ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 16), LocalDate.now()).toInt()) { AppHost.tap(a, "#prev_date") }
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#calcium_for_date 240mg"))

        AppHost.tap(a, "Motion")
        val calendar = onScreenCalendar(a)
        assertEquals(1, calendar.selectedDates.size)
        calendar.selectDate(Date())
        // Both calendar pages of the pager hold a #save_entries; click the one on screen.
        AppHost.visibleViews(a).filter { AppHost.idName(it) == "save_entries" }.single(::onScreen).performClick()
        AppHost.idle()
        assertEquals("Din indtastning blev gemt!", ShadowToast.getTextOfLatestToast())
        val exerciseEntries = SugarRecord.listAll(ExerciseEntry::class.java).size
        assertTrue(exerciseEntries >= 2)
        // Saving the same days again adds no entries.
        AppHost.visibleViews(a).filter { AppHost.idName(it) == "save_entries" }.single(::onScreen).performClick()
        AppHost.idle()
        assertEquals(exerciseEntries, SugarRecord.listAll(ExerciseEntry::class.java).size)

        AppHost.tap(a, "Medicin")
        assertEquals(1, onScreenCalendar(a).selectedDates.size)
    }

    private fun onScreen(v: android.view.View) = IntArray(2).also(v::getLocationInWindow)[0] in 0 until v.rootView.width

    private fun onScreenCalendar(a: android.app.Activity) = AppHost.visibleViews(a).filterIsInstance<CalendarPickerView>().single(::onScreen)
}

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
import java.util.Date

/** Job 42: the bone account's food day totals, and exercise days saved from the exercise tab; medicine tab. */
@RunWith(RobolectricTestRunner::class)
class BoneAccountJobTest {
    @Test
    fun foodTotalsPerDayAndExerciseDaysAreSaved() {
        val a = T4Steps.loggedIn()
        AppHost.drawer(a, "Min knoglekonto")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#recommended_calcium 1000mg"))
        // A new entry saved with its portions empty saves nothing, on an empty day and on a day with the same food.
        T4Steps.tapBelowFold(a, "#new_food")
        T4Steps.tapBelowFold(a, "#save_food")
        T4Steps.tapBelowFold(a, "#prev_date")
        T4Steps.tapBelowFold(a, "#new_food")
        T4Steps.tapBelowFold(a, "#save_food")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#calcium_for_date 240mg"))
        assertEquals("[240]", T2Host.records("v15/food_entries", "cpr", "0101801234").map { it.get("calcium").asInt }.toString())

        T4Steps.tapBelowFold(a, "Motion")
        val calendar = onScreenCalendar(a)
        assertEquals(1, calendar.selectedDates.size)
        calendar.selectDate(Date())
        // Both calendar pages of the pager hold a #save_entries; click the one on screen.
        AppHost.visibleViews(a).filter { AppHost.idName(it) == "save_entries" }.single(::onScreen).performClick()
        AppHost.idle()
        assertEquals("Din indtastning blev gemt!", ShadowToast.getTextOfLatestToast())
        assertTrue(SugarRecord.listAll(ExerciseEntry::class.java).size >= 2)

        T4Steps.tapBelowFold(a, "Medicin")
        assertEquals(1, onScreenCalendar(a).selectedDates.size)
    }

    private fun onScreen(v: android.view.View) = IntArray(2).also(v::getLocationInWindow)[0] in 0 until v.rootView.width

    private fun onScreenCalendar(a: android.app.Activity) = AppHost.visibleViews(a).filterIsInstance<CalendarPickerView>().single(::onScreen)
}

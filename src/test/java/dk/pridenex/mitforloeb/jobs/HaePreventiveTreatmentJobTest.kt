/*
 * Checks that a new preventive treatment is refused without a batch number. Once a batch is given,
 * the treatment appears in the preventive list and opens a detail showing that batch.
 */
package dk.pridenex.mitforloeb.jobs

import android.widget.EditText
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A preventive treatment (batch number required) is listed and opens its detail. */
@RunWith(RobolectricTestRunner::class)
class HaePreventiveTreatmentJobTest {
    @Test
    fun preventiveTreatmentNeedsBatchThenShowsInListAndDetail() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "HAE anfaldskalender")
        AppHost.tap(a, "Forebyggende behandlinger (seneste år)")
        AppHost.tap(a, "#bNewTreatment")
        AppHost.tap(a, "#bSave")
        assertEquals("Batchnr. skal udfyldes!", (AppHost.find(a, "#batchNumber") as EditText).error?.toString())
        AppHost.type(a, "#batchNumber", "P77")
        AppHost.tap(a, "#bSave")
        // Tapping the tab again returns to the preventive list after the save.
        AppHost.tap(a, "Forebyggende behandlinger (seneste år)")
        val row = AppHost.screen(a)
        AppHost.tap(a, "#treatedAt")
        // On failure, the message holds both the list screen and the detail screen, separated by a
        // dashed line.
        assertTrue(row + "\n---\n" + AppHost.screen(a), AppHost.screen(a).contains("#treatmentBatchId P77"))
    }
}

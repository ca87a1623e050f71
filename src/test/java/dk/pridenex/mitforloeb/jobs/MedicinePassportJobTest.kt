/*
 * Walks through deleting the patient's medicine passport and requesting a new one. The delete is
 * checked both on screen and on the server, where the old passport stays listed with a deleted_at
 * field instead of disappearing. A request with an eight-digit number is refused with an error on
 * the dialog's field. A nine-digit number is accepted, after which the new number shows on screen
 * and reaches the server.
 */
package dk.pridenex.mitforloeb.jobs

import android.widget.EditText
import com.google.gson.JsonParser
import dk.pridenex.mitforloeb.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MedicinePassportJobTest {
    @Test
    fun passportIsDeletedAndANewOneRequestedWithANineDigitNumber() {
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Medicinpas")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#txtPassportNumber 123456789"))
        // The request button only appears when no passport is held.
        assertFalse(AppHost.screen(activity), AppHost.screen(activity).contains("Anmod om medicinpas"))

        AppHost.menu(activity, "delete_icon")
        assertFalse(AppHost.screen(activity), AppHost.screen(activity).contains("#txtPassportNumber"))
        val deleted = JsonParser.parseString(AppHost.serverList("v16/medicine_passports")).asJsonArray.map { it.asJsonObject }
        assertTrue(deleted.toString(), deleted.single { it.get("passport_number").asString == "123456789" }.has("deleted_at"))
        AppHost.tap(activity, "Anmod om medicinpas")
        AppHost.typeInDialog(activity, "12345678")
        AppHost.tap(activity, "Anmod")
        // The dialog's field is the last EditText among the visible views.
        assertEquals("Dit pas nummer er ikke korrekt!", AppHost.visibleViews(activity).filterIsInstance<EditText>().last().error)

        AppHost.typeInDialog(activity, "987654321")
        AppHost.tap(activity, "Anmod")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("#txtPassportAfterRequest 987654321"))
        assertTrue(AppHost.serverList("v16/medicine_passports"), AppHost.serverList("v16/medicine_passports").contains("987654321"))
    }
}

/*
 * Checks the call-back request dialog. Its OK button stays disabled for a seven-digit number, and
 * an eight-digit one is accepted and stored once. The list then shows the request as waiting and
 * hides the add button.
 */
package dk.pridenex.mitforloeb.jobs

import android.widget.Button
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.ContactRequest
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactRequestJobTest {
    @Test
    fun callBackRequestNeedsEightCharactersAndHidesAddWhileOpen() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Kontakt")
        // The contact list is scrolled first so the call-back row has a view to tap by its text.
        AppHost.scrollList(a, "contactRCV", 5)
        AppHost.tap(a, "Anmod om at blive ringet op")
        AppHost.tap(a, "#btnAddContactRequest")
        assertFalse((AppHost.find(a, "#dialog_new_contact_request_button_ok") as Button).isEnabled)
        AppHost.type(a, "#dialog_new_contact_request_edittext_number", "1234567")
        assertFalse((AppHost.find(a, "#dialog_new_contact_request_button_ok") as Button).isEnabled)
        AppHost.type(a, "#dialog_new_contact_request_edittext_number", "87654321")
        AppHost.tap(a, "#dialog_new_contact_request_button_ok")

        val stored = SugarRecord.find(ContactRequest::class.java, "telephone = ?", "87654321")
        assertEquals(1, stored.size)
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Afventer"))
        // The add button is found by its id name from the list's root view; isShown is false when
        // it or any parent is not visible.
        assertFalse(AppHost.find(a, "#contactRequestRCV").rootView.findViewById<android.view.View>(
                a.resources.getIdentifier("btnAddContactRequest", "id", a.packageName)).isShown)
    }
}

/*
 * Opens the patient-responsible doctors from the account and calls the doctor through a
 * confirmation dialog. It then sends messages from the doctor's thread: an empty one is refused,
 * and a typed one is sent, reaches the server and is shown. CALL_PHONE is granted first because
 * the call path starts an ACTION_CALL intent, which needs that permission.
 */
package dk.pridenex.mitforloeb.jobs

import android.Manifest
import android.content.Intent
import android.widget.EditText
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.R
import dk.pridenex.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ResponsibleDoctorJobTest {
    @Test
    fun doctorListCallAndMessagesWithEmptyMessageRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val activity = AppHost.loggedIn()
        AppHost.drawer(activity, "Min konto")
        AppHost.tap(activity, "Patientansvarlig læge")
        val list = AppHost.screen(activity)
        // The list shows the phone number grouped in pairs; the confirmation and the dialled URI
        // use it without spaces.
        assertTrue(list, list.contains("Læge Hansen") && list.contains("Ring op - tlf. 12 34 56 78"))

        AppHost.tap(activity, "#pal_call_button")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Ring til nr.") && AppHost.screen(activity).contains("12345678"))
        AppHost.tap(activity, "#button1")
        val call = shadowOf(activity).nextStartedActivity
        // Comparing pairs checks the intent's action and data in a single assertion.
        assertEquals(Intent.ACTION_CALL to "tel:12345678", call.action to call.dataString)

        AppHost.tap(activity, "Send besked")
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("Velkommen. Skriv her hvis du har spørgsmål."))
        AppHost.tap(activity, "#newMessage")
        AppHost.tap(activity, "#newMessageSend")
        // With nothing typed, the send is refused before anything is uploaded.
        assertEquals("Meddelelsen er tom", ShadowToast.getTextOfLatestToast())
        // The user's finger puts the cursor in the field (Robolectric's activity reports focus only as told).
        shadowOf(activity).setCurrentFocus(activity.findViewById<EditText>(R.id.newMessageContent))
        AppHost.type(activity, "#newMessageContent", "Må jeg cykle?")
        AppHost.tap(activity, "#newMessageSend")
        // The toast is shown at once, but the upload is only checked after the looper has idled.
        assertEquals("Meddelelsen blev sendt", ShadowToast.getTextOfLatestToast())
        AppHost.idle()
        val server = URL("http://127.0.0.1:8765/v16/patient_responsible_doctor_messages?session_key=" + User.getCurrent().sessionKey).readText()
        assertTrue(server, server.contains("Må jeg cykle?"))
        // Only the doctor's unread message carries the unread square.
        val mine = (AppHost.find(activity, "Fra Mig").parent.parent as android.view.View).findViewById<android.view.View>(R.id.status_unread)
        assertFalse(mine.isShown)
    }
}

/*
 * Goes through a course application from the list to the server. The list first shows an approved
 * application, and the fab opens the template and pregnancy dialogs. The form is sent once with
 * faulty fields and once corrected. After the overview is submitted, the new entry is listed and
 * the sync delivers it. One activity carries every step, so they must run in this order.
 */
package dk.pridenex.mitforloeb.jobs

import com.google.android.material.textfield.TextInputLayout
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.User
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/** Course template and role dialogs, the form's checks (due date, email, phone), overview and send. */
@RunWith(RobolectricTestRunner::class)
class CourseApplicationJobTest {
    @Test
    fun applicationIsCheckedThenSentAndListed() {
        val a = AppHost.loggedIn()
        AppHost.drawer(a, "Tilmelding til kursus")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Godkendt"))

        AppHost.tap(a, "#fabCreateApplication")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Fødselsforberedelse"))
        AppHost.tap(a, "Ja")
        AppHost.tap(a, "#btnImPregnant")
        // The CPR field comes prefilled, and the expected answer time is shown before anything is
        // typed.
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#edtPregnantCpr 0101801234"))
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Vi forventer at svare indenfor: 14 dage"))
        // No due date, an email without a top-level domain and a short phone number each give
        // their wrapper an error, while the prefilled CPR passes.
        AppHost.type(a, "#pregnantEmail", "test@eksempel")
        AppHost.type(a, "#pregnantPhoneNumber", "+45 1234")
        AppHost.tap(a, "#btnSendRequest")
        for (w in listOf("#dueDateWrapper", "#emailWrapper", "#phoneWrapper")) assertNotNull(w, (AppHost.find(a, w) as TextInputLayout).error)
        assertNull((AppHost.find(a, "#pregnantCprWrapper") as TextInputLayout).error)

        // The date dialog's positive button accepts its preset date, which fills the due date.
        AppHost.tap(a, "#edtDueDate")
        AppHost.tap(a, "#button1")
        AppHost.type(a, "#pregnantEmail", "test@eksempel.dk")
        AppHost.type(a, "#pregnantPhoneNumber", "12345678")
        AppHost.tap(a, "#btnSendRequest")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Anmodningsoversigt"))
        AppHost.tap(a, "Indsend")
        val listed = AppHost.screen(a)
        assertTrue(listed, listed.contains("#txtTreated Godkendt") && listed.contains("#txtTreated Ikke behandlet endnu"))
        // dd-M-yyyy pads the day but not the month; for example, the fifth day of the third month
        // gives 05-3- followed by the year.
        assertTrue(listed, listed.contains("#txtApplicationDate " + SimpleDateFormat("dd-M-yyyy").format(Date())))
        // The sync pushes the new application; reading the stub server's endpoint with the current
        // session key then shows the corrected email.
        AppHost.syncAlarm()
        val sent = URL("http://127.0.0.1:8765/v7/education_families?session_key=${User.getCurrent().sessionKey}").readText()
        assertTrue(sent, sent.contains("test@eksempel.dk"))
    }
}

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

/** Job 49: course template and role dialogs, the form's checks (due date, email, phone), overview and send. */
@RunWith(RobolectricTestRunner::class)
class CourseApplicationJobTest {
    @Test
    fun applicationIsCheckedThenSentAndListed() {
        val a = T4Steps.loggedIn()
        AppHost.drawer(a, "Tilmelding til kursus")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Godkendt"))

        T4Steps.tapBelowFold(a, "#fabCreateApplication")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Fødselsforberedelse"))
        T4Steps.tapBelowFold(a, "Ja")
        T4Steps.tapBelowFold(a, "#btnImPregnant")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("#edtPregnantCpr 0101801234"))
        AppHost.type(a, "#pregnantEmail", "test@eksempel")
        AppHost.type(a, "#pregnantPhoneNumber", "+45 1234")
        T4Steps.tapBelowFold(a, "#btnSendRequest")
        for (w in listOf("#dueDateWrapper", "#emailWrapper", "#phoneWrapper")) assertNotNull(w, (AppHost.find(a, w) as TextInputLayout).error)
        assertNull((AppHost.find(a, "#pregnantCprWrapper") as TextInputLayout).error)

        T4Steps.tapBelowFold(a, "#edtDueDate")
        T4Steps.tapBelowFold(a, "#button1")
        AppHost.type(a, "#pregnantEmail", "test@eksempel.dk")
        AppHost.type(a, "#pregnantPhoneNumber", "12345678")
        T4Steps.tapBelowFold(a, "#btnSendRequest")
        assertTrue(AppHost.screen(a), AppHost.screen(a).contains("Anmodningsoversigt"))
        T4Steps.tapBelowFold(a, "Indsend")
        AppHost.syncAlarm()
        val sent = URL("http://127.0.0.1:8765/v7/education_families?session_key=${User.getCurrent().sessionKey}").readText()
        assertTrue(sent, sent.contains("test@eksempel.dk"))
    }
}

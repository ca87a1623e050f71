package dk.pridenex.mitforloeb.jobs

import dk.pridenex.mitforloeb.AppHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class T4ExploreTest {
    @Test
    fun explore() {
        val a = T4Steps.loggedIn()
        for (c in listOf(dk.pridenex.model.DXAScanning::class.java, dk.pridenex.model.Garvan::class.java, dk.pridenex.model.HaeEpisode::class.java, dk.pridenex.model.HaeTreatment::class.java, dk.pridenex.model.HaeSeverity::class.java, dk.pridenex.model.EducationCourse::class.java, dk.pridenex.model.EducationCourseTemplate::class.java, dk.pridenex.model.EducationFamily::class.java, dk.pridenex.model.EducationCourseSession::class.java, dk.pridenex.model.FoodEntry::class.java, dk.pridenex.model.OsteoporosisReminder::class.java, dk.pridenex.model.PatientReportedSymptomTemplate::class.java))
            println("COUNT ${c.simpleName} " + dk.pridenex.sugarcipherlib.SugarRecord.listAll(c).map { com.google.gson.Gson().toJson(it).take(300) })
        for (t in (System.getProperty("t4open") ?: "").split(",").filter { it.isNotBlank() }) {
            try { T4Steps.open(a, t) } catch (e: Throwable) { println("!!! $t: $e") }
            println("=== $t\n" + AppHost.screen(a))
        }
    }
}

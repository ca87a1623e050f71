package dk.pridenex.mitforloeb.jobs

import bridavo.Synchronizer
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.mitforloeb.modules.my_data.Measurement
import dk.pridenex.model.BulletinBoard
import dk.pridenex.model.GlobalData
import dk.pridenex.sugarcipherlib.SugarRecord
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class T3DebugTest {
    @Test
    fun debug() {
        val a = T3Host.loggedIn()
        try { println("DBG LE " + Measurement("PeakFlow", GlobalData.myDataObject("PeakFlow")).loadEntries()) } catch (e: Throwable) { e.printStackTrace(System.out) }
        T3Host.drawer(a, "Mine data")
        AppHost.tap(a, "Peakflow")
        println("DBG1 " + AppHost.screen(a))
        println("DBG frags " + a.supportFragmentManager.fragments)
        try { println("DBG LE2 " + Measurement("PeakFlow", GlobalData.myDataObject("PeakFlow")).loadEntries()) } catch (e: Throwable) { e.printStackTrace(System.out) }
        Synchronizer.getSynchronizer(a, BulletinBoard::class.java).synchronize()
        AppHost.idle()
        SugarRecord.listAll(BulletinBoard::class.java).forEach { println("DBG BB ${it.cpr} ${it.patientGroupCode} ${it.nameOfUser}") }
        try {
            T3Host.drawer(a, "Beskeder")
            AppHost.tap(a, "Prøvesvar")
            println("DBG3a " + AppHost.screen(a) + a.supportFragmentManager.fragments)
            AppHost.tap(a, "#replyToMessage")
            println("DBG3 " + AppHost.screen(a) + a.supportFragmentManager.fragments)
        } catch (e: Throwable) { e.printStackTrace(System.out) }
    }
}

/*
 * Drives the alarm-triggered sync against the stub server through rounds that share one database
 * and session. A new local record is uploaded and given a server id, and an edit is pushed. A
 * local deletion is undone by the reload. Unknown or foreign records are dropped or marked
 * refused. Last, an invalid session key makes the sync post an unauthorized event. Each round
 * relies on the state the previous one left, so the steps must stay in this order.
 */
package dk.pridenex.mitforloeb.jobs

import bridavo.SyncUnauthorizedEvent
import bridavo.Synchronizer
import dk.pridenex.sugarcipherlib.SugarRecord
import de.greenrobot.event.EventBus
import dk.pridenex.mitforloeb.AppHost
import dk.pridenex.model.MotivationMessage
import dk.pridenex.model.Patient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * EventBus subscriber for the last round: the default bus calls it by the onEvent method name, and
 * it keeps each event's description in arrival order, repeats included.
 */
class UnauthorizedListener {
    val messages = ArrayList<String>()
    fun onEvent(event: SyncUnauthorizedEvent) { messages.add(event.description) }
}

@RunWith(RobolectricTestRunner::class)
class BackgroundSyncJobTest {
    @Test
    fun alarmSyncUploadsEditsAndReloadsRecordsAndHandlesRefusals() {
        AppHost.loggedIn()
        val message = MotivationMessage().apply { content = "Første udgave"; patientGroupId = 1 }
        message.makeDirty()
        AppHost.syncAlarm()
        val uploaded = SugarRecord.findById(MotivationMessage::class.java, message.id)
        assertTrue(uploaded.serverID > 0)
        assertNull(uploaded.dirtyAt)

        uploaded.content = "Rettet udgave"
        uploaded.makeDirty()
        AppHost.syncAlarm()
        assertTrue(AppHost.serverList("v14/motivation_messages").contains("Rettet udgave"))
        // The row is removed locally without being marked dirty, so the sync restores it from the
        // server; single() also rules out a second copy.
        uploaded.delete()
        AppHost.syncAlarm()
        assertEquals("Rettet udgave", SugarRecord.find(MotivationMessage::class.java, "server_id = ?", "${uploaded.serverID}").single().content)

        // The server does not know this server id, so the sync removes the local row. The patient
        // with server id 2 is refused, and the app keeps that row but sets serverID to -1 and
        // clears dirtyAt.
        val unknown = MotivationMessage().apply { content = "Slettet på serveren"; serverID = 999999 }
        unknown.makeDirty()
        val othersPatient = Patient().apply { serverID = 2 }
        othersPatient.makeDirty()
        AppHost.syncAlarm()
        assertNull(SugarRecord.findById(MotivationMessage::class.java, unknown.id))
        val refused = SugarRecord.findById(Patient::class.java, othersPatient.id)
        assertEquals(-1L, refused.serverID)
        assertNull(refused.dirtyAt)

        val listener = UnauthorizedListener().also { EventBus.getDefault().register(it) }
        Synchronizer.setSessionKey("ugyldig")
        MotivationMessage().apply { content = "Uden gyldig session" }.makeDirty()
        AppHost.syncAlarm()
        // distinct() allows the refusal to be reported more than once; only that one text may
        // appear.
        assertEquals(listOf("Du har desværre ikke adgang"), listener.messages.distinct())
        // The upload made with the invalid key stays refused, and the server must then go quiet
        // instead of receiving repeated retries.
        assertTrue("the refused upload is retried without end", AppHost.server.isQuiet(500))
    }
}

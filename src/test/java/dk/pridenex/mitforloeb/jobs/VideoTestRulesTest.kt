/*
 * Checks the grading rules on model objects alone. These are the speed status of a VideoTestReport
 * built from JSON, and how the statuses of a VideoTestRun decide whether it is fully tested and
 * video ready.
 */
package dk.pridenex.mitforloeb.jobs

import dk.pridenex.model.VideoTestReport
import dk.pridenex.model.VideoTestRun
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoTestRulesTest {
    private fun report(down: Double, up: Double, udp: Boolean) =
            VideoTestReport(JSONObject().put("uuid", "u").put("download", down).put("upload", up).put("udp", udp))

    @Test
    fun speedIsGreenOnlyWithUdpAndBothSpeedsAboveFive() {
        assertEquals("GREEN", report(6.0, 5.5, true).status)
        assertEquals("YELLOW", report(6.0, 5.5, false).status)
        // An upload of 5.0 is YELLOW, so the speed must be strictly above five; an empty report is
        // YELLOW too.
        assertEquals("YELLOW", report(6.0, 5.0, true).status)
        assertEquals("YELLOW", VideoTestReport().status)
    }

    @Test
    fun aRedCheckLeavesTheRunTestedButNotReadyAndABlankOneLeavesItUntested() {
        val run = VideoTestRun()
        run.pushStatus = "GREEN"; run.microphoneStatus = "GREEN"; run.cameraStatus = "GREEN"
        run.speedStatus = "YELLOW"; run.udpStatus = "YELLOW"
        assertFalse(run.isFullyTested() || run.isVideoReady())
        // With testCallStatus unset, the run is neither tested nor ready; RED counts as tested but
        // not ready, and YELLOW counts as ready.
        run.testCallStatus = "RED"
        assertTrue(run.isFullyTested())
        assertFalse(run.isVideoReady())
        run.testCallStatus = "YELLOW"
        assertTrue(run.isVideoReady())
    }
}

/*
 * Holds one visit to a place in the app and turns it into the broadcast that AnalyticService
 * listens for. Call build to fill the fields and stamp the current time, then buildIntent. The
 * companion's extra keys are the ones the service reads back.
 */
package dk.pridenex.mitforloeb.analytics

import android.content.Intent

import java.util.Date

/**
 * One place in the app the user visited, sent as a broadcast to AnalyticService.
 */
class AppActivity {
    var patientGroupId: Long = 0
    var appLocation: String = ""
    var occurredAt: Date = Date()

    /**
     * Overwrites and returns this same instance, so the call can be chained into buildIntent.
     */
    fun build(patientGroupId: Long, appLocation: String): AppActivity {
        this.patientGroupId = patientGroupId
        this.appLocation = appLocation
        this.occurredAt = Date()
        return this
    }

    fun buildIntent(): Intent {
        val intent = Intent(ACTION)
        intent.putExtra(PATIENT_GROUP_ID, patientGroupId)
        intent.putExtra(APP_LOCATION, appLocation)
        // Sent as epoch milliseconds, the Long the receiver reads back.
        intent.putExtra(OCCURRED_AT, occurredAt.time)
        return intent
    }

    companion object {
        const val ACTION = "dk.pridenex.mitforloeb.analytics.APP_ACTIVITY"
        const val PATIENT_GROUP_ID = "patient_group_id"
        const val APP_LOCATION = "app_location"
        const val OCCURRED_AT = "occurred_at"
    }
}

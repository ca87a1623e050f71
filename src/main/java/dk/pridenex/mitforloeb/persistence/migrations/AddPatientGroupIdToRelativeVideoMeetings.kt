/*
 * Adds a PATIENT_GROUP_ID integer to RELATIVE_VIDEO_MEETING, and rows already stored get NULL
 * because no default is given.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddPatientGroupIdToRelativeVideoMeetings : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE RELATIVE_VIDEO_MEETING ADD COLUMN PATIENT_GROUP_ID INTEGER")
    }
}

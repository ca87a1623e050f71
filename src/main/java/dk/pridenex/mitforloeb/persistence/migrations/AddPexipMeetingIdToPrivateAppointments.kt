/*
 * Adds the PEXIP_MEETING_ID integer column to PRIVATE_APPOINTMENT that
 * AddPexipMeetingIdToAppointments adds to APPOINTMENT, and old rows hold NULL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddPexipMeetingIdToPrivateAppointments : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE PRIVATE_APPOINTMENT ADD COLUMN PEXIP_MEETING_ID INTEGER")
    }
}

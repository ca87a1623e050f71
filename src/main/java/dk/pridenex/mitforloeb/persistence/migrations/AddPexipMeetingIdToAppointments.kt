/*
 * Adds a PEXIP_MEETING_ID integer to APPOINTMENT, the same column
 * AddPexipMeetingIdToPrivateAppointments puts on PRIVATE_APPOINTMENT.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddPexipMeetingIdToAppointments : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE APPOINTMENT ADD COLUMN PEXIP_MEETING_ID INTEGER")
    }
}

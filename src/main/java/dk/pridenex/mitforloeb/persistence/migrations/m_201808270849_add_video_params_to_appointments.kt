/*
 * Adds VIDEO_MEETING and VIDEO_DURATION INTEGER columns to both APPOINTMENT and
 * PRIVATE_APPOINTMENT, so both appointment tables carry the same video columns.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201808270849_add_video_params_to_appointments : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE APPOINTMENT ADD COLUMN VIDEO_MEETING INTEGER")
        execute("ALTER TABLE APPOINTMENT ADD COLUMN VIDEO_DURATION INTEGER")
        // PRIVATE_APPOINTMENT comes from m_201701201302_create_private_appointments_table, which
        // must have run first.
        execute("ALTER TABLE PRIVATE_APPOINTMENT ADD COLUMN VIDEO_MEETING INTEGER")
        execute("ALTER TABLE PRIVATE_APPOINTMENT ADD COLUMN VIDEO_DURATION INTEGER")
    }
}

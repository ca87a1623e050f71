/*
 * Creates the PRIVATE_APPOINTMENT table, with an auto-incrementing local ID next to a separate
 * SERVER_ID column.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201701201302_create_private_appointments_table: Migration(), IMigration {
    override fun up() {
        // This statement has no IF NOT EXISTS, so running it again fails once the table exists.
        // VIDEO_MEETING and VIDEO_DURATION are added afterwards by
        // m_201808270849_add_video_params_to_appointments.
        execute("""CREATE TABLE PRIVATE_APPOINTMENT (
        ID INTEGER PRIMARY KEY AUTOINCREMENT,
        ACTIVITY TEXT,
        API_URL TEXT,
        COLOR TEXT,
        CONFIRMATION_AT INTEGER NULL,
        CPR TEXT,
        MEETING_PLACE TEXT,
        MEETING_PLACE2 TEXT,
        PATHWAY_NAME TEXT,
        PERFORMING_STAFF TEXT,
        STATUS TEXT,
        TITLE TEXT,
        SHOW_ONLY_DATE INTEGER,
        DIRTY_AT INTEGER NULL,
        DELETED_AT INTEGER NULL,
        SERVER_ID INTEGER
    );""")
    }

}

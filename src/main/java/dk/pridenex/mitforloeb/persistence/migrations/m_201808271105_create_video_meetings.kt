/*
 * Creates VIDEO_MEETING, with VIDEO_URI, VIDEO_PIN, STATUS and ACTIVE_UNTIL for each row, together
 * with CREATED_AT, DELETED_AT, DIRTY_AT, SERVER_ID and API_URL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201808271105_create_video_meetings : Migration(), IMigration {
    override fun up() {
        // APPOINTMENT_ID is a plain INTEGER without a REFERENCES clause, so nothing ties it to an
        // appointment row.
        execute("""CREATE TABLE VIDEO_MEETING (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                CREATED_AT INTEGER NULL,
                DELETED_AT INTEGER NULL,
                DIRTY_AT INTEGER NULL,
                SERVER_ID INTEGER,
                API_URL TEXT,
                ACTIVE_UNTIL INTEGER NULL,
                APPOINTMENT_ID INTEGER,
                VIDEO_URI TEXT,
                VIDEO_PIN TEXT,
                CPR TEXT,
                STATUS TEXT)
        """)
    }
}

/*
 * Adds NAME text to VIDEO_MEETING, and SQLite accepts ADD without the COLUMN keyword as an
 * ordinary column add.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddNameToVideoMeetings : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE VIDEO_MEETING ADD NAME TEXT")
    }
}

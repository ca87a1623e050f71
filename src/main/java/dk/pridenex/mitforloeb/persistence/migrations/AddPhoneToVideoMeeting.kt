/*
 * Adds PHONE_NUMBER text to VIDEO_MEETING using ADD without COLUMN, which SQLite accepts, and
 * existing rows get NULL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddPhoneToVideoMeeting : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE VIDEO_MEETING ADD PHONE_NUMBER TEXT")
    }
}

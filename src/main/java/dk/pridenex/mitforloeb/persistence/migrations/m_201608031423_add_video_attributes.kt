/*
 * Appends three columns with no declared type to MESSAGE, one execute() call each; existing rows
 * read NULL in all three.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201608031423_add_video_attributes: Migration(), IMigration{

    override fun up() {
        //new attributes for video
        execute("ALTER TABLE MESSAGE ADD COLUMN VIDEO_FILE_PATH")
        execute("ALTER TABLE MESSAGE ADD COLUMN VIDEO_UPLOAD_PROGRESS")
        execute("ALTER TABLE MESSAGE ADD COLUMN HAS_VIDEO")
    }
}

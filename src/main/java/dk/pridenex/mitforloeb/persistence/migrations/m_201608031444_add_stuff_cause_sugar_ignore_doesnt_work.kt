/*
 * Appends REQUESTVIDEOCAPTURE to ATTACHMENT with no declared type, unlike the INTEGER columns
 * REQUESTCAMERA and SELECTFILE beside it.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201608031444_add_stuff_cause_sugar_ignore_doesnt_work: Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE ATTACHMENT ADD COLUMN REQUESTVIDEOCAPTURE")
    }
}

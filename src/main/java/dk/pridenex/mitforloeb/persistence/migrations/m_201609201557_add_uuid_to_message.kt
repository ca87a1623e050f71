/*
 * Appends a UUID column with no declared type to MESSAGE, separate from THREAD_UUID; existing rows
 * read NULL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201609201557_add_uuid_to_message: Migration(), IMigration {

    override fun up() {
        execute("ALTER TABLE MESSAGE ADD COLUMN UUID")
    }
}

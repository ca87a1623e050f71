/*
 * Appends a THREAD_UUID column with no declared type to MESSAGE; the statement fails if MESSAGE
 * already has that column.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201609201126_add_threaduuid_to_messages: Migration(), IMigration {

    override fun up() {
        execute("ALTER TABLE MESSAGE ADD COLUMN THREAD_UUID")
    }
}

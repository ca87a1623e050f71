/*
 * Adds a TEXT SHARED_WITH column to MESSAGE, one of seven columns that migrations append to that
 * table after the first one.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201701191054_add_shared_with_to_messages : Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE MESSAGE ADD COLUMN SHARED_WITH TEXT")
    }
}

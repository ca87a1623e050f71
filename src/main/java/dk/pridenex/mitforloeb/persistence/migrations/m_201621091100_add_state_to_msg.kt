/*
 * Appends a STATE column with no declared type to MESSAGE, so each value keeps the storage class
 * it is written with.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201621091100_add_state_to_msg: Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE MESSAGE ADD COLUMN STATE")
    }
}

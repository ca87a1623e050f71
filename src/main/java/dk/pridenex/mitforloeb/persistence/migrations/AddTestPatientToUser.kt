/*
 * Adds a TEST_PATIENT boolean to USER. ADD without COLUMN is valid SQLite, and existing users get
 * NULL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddTestPatientToUser : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE USER ADD TEST_PATIENT BOOLEAN")
    }
}

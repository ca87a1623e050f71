/*
 * Adds a CURRENT_PATIENT_GROUP_ID integer to USER, written without COLUMN, which SQLite treats as
 * the same statement.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddPGIDToUser : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE USER ADD CURRENT_PATIENT_GROUP_ID INTEGER")
    }
}

/*
 * Adds a MODULES_JSON text column to PATIENT_GROUP, and nothing catches the error if the column
 * already exists.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddModulesJsonToPatientGroup : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE PATIENT_GROUP ADD COLUMN MODULES_JSON TEXT")
    }
}

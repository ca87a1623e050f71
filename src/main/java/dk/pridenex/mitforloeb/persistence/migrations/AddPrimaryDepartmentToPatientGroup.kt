/*
 * Adds PRIMARY_DEPARTMENT and PRIMARY_HOSPITAL text columns to PATIENT_GROUP, each in its own
 * tryAlter.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class AddPrimaryDepartmentToPatientGroup : Migration(), IMigration{
    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (e: SQLiteException) {
            // nothing. Already altered
        }
    }

    override fun up() {
        // The calls are guarded one by one, so if PRIMARY_DEPARTMENT already exists, its error is
        // swallowed and PRIMARY_HOSPITAL is still added.
        tryAlter("ALTER TABLE PATIENT_GROUP ADD COLUMN PRIMARY_DEPARTMENT TEXT")
        tryAlter("ALTER TABLE PATIENT_GROUP ADD COLUMN PRIMARY_HOSPITAL TEXT")
    }
}

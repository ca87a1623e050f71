/*
 * Adds a UUID column to ten tables, each through tryAlter. An SQLiteException from a missing table
 * or an existing column is swallowed, and the next table is still processed.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class m_202009171316_add_uuid_to_my_data : Migration(), IMigration {
    override fun up() {
        // No type is declared for UUID. SQLite accepts a column without a declared type and stores
        // each value with the type it is given.
        tryAlter("ALTER TABLE SINGLE_VALUE_DATA ADD COLUMN UUID")
        tryAlter("ALTER TABLE BLOOD_SUGAR_MEASUREMENT ADD COLUMN UUID")
        tryAlter("ALTER TABLE BLOOD_PRESSURE_MEASUREMENT ADD COLUMN UUID")
        tryAlter("ALTER TABLE URINSTIX_MEASUREMENT ADD COLUMN UUID")
        tryAlter("ALTER TABLE SYMPTOM ADD COLUMN UUID")
        tryAlter("ALTER TABLE NOTE ADD COLUMN UUID")
        tryAlter("ALTER TABLE PATIENT_REPORTED_SYMPTOM_EVENT ADD COLUMN UUID")
        tryAlter("ALTER TABLE PATIENT_REPORTED_SYMPTOM_NOTE ADD COLUMN UUID")
        tryAlter("ALTER TABLE PATIENT_REPORTED_SYMPTOM_REGISTRATION ADD COLUMN UUID")
        tryAlter("ALTER TABLE PATIENT_REPORTED_SYMPTOM_TEMPLATE ADD COLUMN UUID")
    }

    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (exception: SQLiteException) { }
    }
}

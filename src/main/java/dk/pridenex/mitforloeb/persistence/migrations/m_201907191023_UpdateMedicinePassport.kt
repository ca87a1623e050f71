/*
 * Adds a DELETED_AT column declared as DATE to the MEDICINE_TRAVEL_PASSPORT table. The statement
 * is run directly, so any error it raises reaches the caller.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class m_201907191023_UpdateMedicinePassport : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE MEDICINE_TRAVEL_PASSPORT ADD COLUMN DELETED_AT DATE")
    }

    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (exception: SQLiteException) {

        }
    }
}

/*
 * Adds ENABLED_MODULES text to RELATIVE_RELATION through tryAlter, so a run on a table that
 * already has the column ends without an exception.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class AddEnabledModulesToRelativeRelations : Migration(), IMigration {
    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (e: SQLiteException) {
            // nothing. Already altered
        }
    }

    override fun up() {
        tryAlter("ALTER TABLE RELATIVE_RELATION ADD COLUMN ENABLED_MODULES TEXT")
    }
}

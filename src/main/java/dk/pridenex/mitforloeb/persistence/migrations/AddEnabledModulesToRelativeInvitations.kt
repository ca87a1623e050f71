/*
 * Adds three columns to RELATIVE_INVITATION, each through its own guarded ALTER, so a column that
 * already exists does not stop the others.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class AddEnabledModulesToRelativeInvitations : Migration(), IMigration {
    /**
     * Swallows any SQLiteException, not only a duplicate-column error, so a failed ALTER passes
     * silently and up() carries on.
     */
    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (e: SQLiteException) {
            // nothing. Already altered
        }
    }

    override fun up() {
        tryAlter("ALTER TABLE RELATIVE_INVITATION ADD COLUMN ENABLED_MODULES TEXT")
        tryAlter("ALTER TABLE RELATIVE_INVITATION ADD COLUMN APPROVED_AT INTEGER")
        tryAlter("ALTER TABLE RELATIVE_INVITATION ADD COLUMN RELATIVE_NAME TEXT")
    }
}

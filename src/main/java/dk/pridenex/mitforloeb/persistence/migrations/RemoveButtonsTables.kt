/*
 * Drops BUTTON_PRESS, then BUTTON, each in its own tryAlter call, so a failed first drop still
 * lets the second one run.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class RemoveButtonsTables : Migration(), IMigration {
    @Override
    override fun up() {
        tryAlter("DROP TABLE BUTTON_PRESS")
        tryAlter("DROP TABLE BUTTON")
    }

    /**
     * Only net.sqlcipher's SQLiteException is caught; any other exception from execute still
     * propagates out of up().
     */
    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (e: SQLiteException) {
            // Database errors, such as a missing table, are ignored
        }
    }
}

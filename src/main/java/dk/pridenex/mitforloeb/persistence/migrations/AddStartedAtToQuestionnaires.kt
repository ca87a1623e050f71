/*
 * Adds STARTED_AT to QUESTIONNAIRE through tryAlter, which swallows any SQLiteException, such as
 * the one raised when the column already exists.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class AddStartedAtToQuestionnaires : Migration(), IMigration {
    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (e: SQLiteException) {
            // nothing. Already altered
        }
    }

    override fun up() {
        // In SQLite, INT gives the same integer affinity as the INTEGER used for the other
        // QUESTIONNAIRE timestamp columns.
        tryAlter("ALTER TABLE QUESTIONNAIRE ADD COLUMN STARTED_AT INT")
    }
}

/*
 * Adds SHARED, TYPE and SELF_INITIATED columns to the QUESTIONNAIRE table through tryAlter. If one
 * statement raises SQLiteException, for example because the column already exists, it is skipped
 * and the others still run.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class m_202001251440_add_survey_questionnaire_values_to_questionnaire : Migration(), IMigration {
    override fun up() {
        tryAlter("ALTER TABLE QUESTIONNAIRE ADD COLUMN SHARED BOOL")
        tryAlter("ALTER TABLE QUESTIONNAIRE ADD COLUMN TYPE STRING")
        tryAlter("ALTER TABLE QUESTIONNAIRE ADD COLUMN SELF_INITIATED BOOL")
    }

    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (exception: SQLiteException) {

        }
    }
}

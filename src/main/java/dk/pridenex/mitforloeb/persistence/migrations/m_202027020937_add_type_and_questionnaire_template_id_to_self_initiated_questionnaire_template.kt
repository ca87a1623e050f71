/*
 * Adds a TYPE column to SELFINITIATED_QUESTIONNAIRE_TEMPLATE and an integer
 * QUESTIONNAIRE_TEMPLATE_ID column to QUESTIONNAIRE. Both go through tryAlter, so an
 * SQLiteException from either statement is ignored and does not stop the other.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class m_202027020937_add_type_and_questionnaire_template_id_to_self_initiated_questionnaire_template : Migration(), IMigration {
    override fun up() {
        tryAlter("ALTER TABLE SELFINITIATED_QUESTIONNAIRE_TEMPLATE ADD COLUMN TYPE STRING")
        tryAlter("ALTER TABLE QUESTIONNAIRE ADD COLUMN QUESTIONNAIRE_TEMPLATE_ID INT")
    }

    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (exception: SQLiteException) {

        }
    }
}

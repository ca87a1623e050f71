/*
 * Creates SELFINITIATED_QUESTIONNAIRE_TEMPLATE with the same columns as
 * SELFINITIATED_QUESTIONNAIRE, except STARTED_AT and COMPLETED_AT.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201703091143_create_self_initiated_questionnaire_templates : Migration(), IMigration {
    override fun up() {
        // No DELETED_AT column is created here. SHARED and CONFIRMATION_TEXT are added by separate
        // migrations.
        execute("""CREATE TABLE SELFINITIATED_QUESTIONNAIRE_TEMPLATE (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                CPR TEXT,
                PATIENT_GROUP_ID INTEGER,
                JSON TEXT,
                TITLE TEXT,
                DIRTY_AT INTEGER NULL,
                API_URL TEXT,
                SERVER_ID INTEGER
            )
        """)
    }
}

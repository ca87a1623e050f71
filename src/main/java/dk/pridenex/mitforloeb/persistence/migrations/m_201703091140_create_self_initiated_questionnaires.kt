/*
 * Creates SELFINITIATED_QUESTIONNAIRE, where each row keeps STARTED_AT, COMPLETED_AT, a JSON TEXT
 * column, a TITLE and a PATIENT_GROUP_ID next to CPR.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201703091140_create_self_initiated_questionnaires : Migration(), IMigration {
    override fun up() {
        // DELETED_AT, SHARED, CONFIRMATION_READ_AT and CONFIRMATION_TEXT are not part of this
        // statement; separate ALTER TABLE migrations add them.
        execute("""CREATE TABLE SELFINITIATED_QUESTIONNAIRE (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                STARTED_AT INTEGER NULL,
                COMPLETED_AT INTEGER NULL,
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

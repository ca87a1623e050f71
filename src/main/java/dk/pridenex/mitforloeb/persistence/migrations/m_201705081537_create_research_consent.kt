/*
 * Creates RESEARCH_CONSENT, which records CONSENT_TEXT, REGISTERED_AT and a GIVEN value against
 * CPR and PATIENT_GROUP_ID.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201705081537_create_research_consent : Migration(), IMigration {
    override fun up() {
        // No CHECK constraint limits GIVEN to particular values, and nothing prevents several rows
        // for the same CPR and PATIENT_GROUP_ID.
        execute("""
            CREATE TABLE RESEARCH_CONSENT (
            ID INTEGER PRIMARY KEY AUTOINCREMENT,
            CPR TEXT,
            PATIENT_GROUP_ID INTEGER,
            REGISTERED_AT INTEGER NULL,
            CONSENT_TEXT TEXT,
            GIVEN INTEGER,
            DIRTY_AT INTEGER NULL,
            API_URL TEXT,
            SERVER_ID INTEGER
            )
        """)
    }
}

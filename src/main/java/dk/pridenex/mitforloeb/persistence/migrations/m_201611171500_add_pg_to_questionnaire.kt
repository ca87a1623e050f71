/*
 * Adds a TEXT PATIENT_GROUP_ID to QUESTIONNAIRE, so it works only after RESPONSE has been renamed
 * to QUESTIONNAIRE.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201611171500_add_pg_to_questionnaire : Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE QUESTIONNAIRE ADD COLUMN PATIENT_GROUP_ID TEXT")
    }
}

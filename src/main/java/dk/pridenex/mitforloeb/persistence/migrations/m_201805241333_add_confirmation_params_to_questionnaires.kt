/*
 * Adds CONFIRMATION_READ_AT as nullable INTEGER and CONFIRMATION_TEXT as TEXT to QUESTIONNAIRE. A
 * separate migration adds the same pair to SELFINITIATED_QUESTIONNAIRE.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201805241333_add_confirmation_params_to_questionnaires : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE QUESTIONNAIRE ADD COLUMN CONFIRMATION_READ_AT INTEGER NULL")
        execute("ALTER TABLE QUESTIONNAIRE ADD COLUMN CONFIRMATION_TEXT TEXT")
    }
}

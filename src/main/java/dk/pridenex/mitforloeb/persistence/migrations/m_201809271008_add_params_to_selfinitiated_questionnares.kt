/*
 * Adds CONFIRMATION_READ_AT and CONFIRMATION_TEXT to SELFINITIATED_QUESTIONNAIRE, with the same
 * types QUESTIONNAIRE received for these columns.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201809271008_add_params_to_selfinitiated_questionnares : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE SELFINITIATED_QUESTIONNAIRE ADD COLUMN CONFIRMATION_READ_AT INTEGER NULL")
        execute("ALTER TABLE SELFINITIATED_QUESTIONNAIRE ADD COLUMN CONFIRMATION_TEXT TEXT")
    }
}

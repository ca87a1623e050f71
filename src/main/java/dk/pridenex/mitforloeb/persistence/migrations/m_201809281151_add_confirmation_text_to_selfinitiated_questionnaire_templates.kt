/*
 * Adds only CONFIRMATION_TEXT to SELFINITIATED_QUESTIONNAIRE_TEMPLATE. This migration adds no
 * CONFIRMATION_READ_AT, unlike the questionnaire table's migration.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201809281151_add_confirmation_text_to_selfinitiated_questionnaire_templates : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE SELFINITIATED_QUESTIONNAIRE_TEMPLATE ADD COLUMN CONFIRMATION_TEXT TEXT")
    }
}

/*
 * Adds a nullable INTEGER SHARED column to both SELFINITIATED_QUESTIONNAIRE and
 * SELFINITIATED_QUESTIONNAIRE_TEMPLATE, one ALTER TABLE each.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201705150950_add_shared_to_selfinitiated_questionnaires : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE SELFINITIATED_QUESTIONNAIRE ADD COLUMN SHARED INTEGER")
        // Both tables must already exist before up runs.
        execute("ALTER TABLE SELFINITIATED_QUESTIONNAIRE_TEMPLATE ADD COLUMN SHARED INTEGER")
    }
}

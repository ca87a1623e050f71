/*
 * Adds a nullable INTEGER DELETED_AT to SELFINITIATED_QUESTIONNAIRE. The
 * create_self_initiated_questionnaires migration must therefore have run first.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201703101344_add_deleted_at_to_self_initiated_questionnaires : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE SELFINITIATED_QUESTIONNAIRE ADD COLUMN DELETED_AT INTEGER NULL");
    }
}

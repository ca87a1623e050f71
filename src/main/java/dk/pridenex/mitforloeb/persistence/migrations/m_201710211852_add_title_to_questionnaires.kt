/*
 * Adds a nullable TEXT TITLE column to the QUESTIONNAIRE table. Earlier rows keep NULL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201710211852_add_title_to_questionnaires : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE QUESTIONNAIRE ADD COLUMN TITLE TEXT")
    }
}

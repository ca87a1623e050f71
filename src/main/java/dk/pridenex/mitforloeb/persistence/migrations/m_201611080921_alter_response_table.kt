/*
 * Renames RESPONSE to QUESTIONNAIRE, keeping its rows and columns, then adds a JSON TEXT column to
 * it.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201611080921_alter_response_table : Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE RESPONSE RENAME TO QUESTIONNAIRE")
        // Must run after the rename, because it names the table by its new name.
        this.execute("ALTER TABLE QUESTIONNAIRE ADD COLUMN JSON TEXT")
    }
}

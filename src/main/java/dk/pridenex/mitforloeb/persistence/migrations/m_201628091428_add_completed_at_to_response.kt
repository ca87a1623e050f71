/*
 * Adds a nullable INTEGER COMPLETED_AT to RESPONSE, so it must run after PROM is renamed and
 * before RESPONSE becomes QUESTIONNAIRE.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201628091428_add_completed_at_to_response: Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE RESPONSE ADD COLUMN COMPLETED_AT INTEGER NULL")
    }
}

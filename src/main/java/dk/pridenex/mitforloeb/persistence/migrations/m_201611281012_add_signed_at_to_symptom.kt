/*
 * Adds a nullable INTEGER SIGNED_AT to SYMPTOM, the same column that SINGLE_VALUE_DATA already
 * has.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201611281012_add_signed_at_to_symptom: Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE SYMPTOM ADD COLUMN SIGNED_AT INTEGER NULL")
    }
}

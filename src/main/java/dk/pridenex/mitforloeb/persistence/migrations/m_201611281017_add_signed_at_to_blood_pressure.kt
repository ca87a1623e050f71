/*
 * Adds a nullable INTEGER SIGNED_AT to BLOOD_PRESSURE_MEASUREMENT; rows stored before this
 * migration read NULL there.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201611281017_add_signed_at_to_blood_pressure: Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE BLOOD_PRESSURE_MEASUREMENT ADD COLUMN SIGNED_AT INTEGER NULL")
    }
}

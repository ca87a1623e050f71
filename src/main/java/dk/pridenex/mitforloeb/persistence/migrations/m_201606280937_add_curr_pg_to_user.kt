/*
 * Appends a CURRENT_PATIENT_GROUP column with no declared type to USER; existing rows read NULL
 * there.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201606280937_add_curr_pg_to_user : Migration(), IMigration {

    override fun up() {

        this.execute("ALTER TABLE USER ADD COLUMN CURRENT_PATIENT_GROUP")

    }
}

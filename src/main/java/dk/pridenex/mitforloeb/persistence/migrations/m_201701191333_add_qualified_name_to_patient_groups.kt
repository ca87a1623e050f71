/*
 * Adds a nullable TEXT column QUALIFIED_NAME to the existing PATIENT_GROUP table, and existing
 * rows hold NULL in it.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201701191333_add_qualified_name_to_patient_groups: Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE PATIENT_GROUP ADD COLUMN QUALIFIED_NAME TEXT")
    }
}

/*
 * Adds a nullable INTEGER PATIENT_GROUP_ID to MEDICINE_TRAVEL_PASSPORT. The table must exist and
 * must not already have that column.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201707261000_add_patient_group_id_to_medicine_passports : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE MEDICINE_TRAVEL_PASSPORT ADD COLUMN PATIENT_GROUP_ID INTEGER")
    }

}

/*
 * Adds a TEXT COLLABORATING_PATIENT_GROUPS column to PATIENT_GROUP; existing groups read NULL
 * until a value is written.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201701191051_add_collaborating_to_patientgroups : Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE PATIENT_GROUP ADD COLUMN COLLABORATING_PATIENT_GROUPS TEXT")
    }
}

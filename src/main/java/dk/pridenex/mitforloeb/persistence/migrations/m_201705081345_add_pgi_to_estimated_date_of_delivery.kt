/*
 * Adds a nullable INTEGER PATIENT_GROUP_ID to ESTIMATED_DATE_OF_DELIVERY. Rows written before this
 * migration keep NULL there.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201705081345_add_pgi_to_estimated_date_of_delivery : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE ESTIMATED_DATE_OF_DELIVERY ADD COLUMN PATIENT_GROUP_ID INTEGER")
    }
}

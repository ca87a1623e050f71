/*
 * Adds a nullable INTEGER PATIENT_GROUP_ID column to EDUCATION_COURSE_TEMPLATE. No foreign key is
 * declared, and existing rows read NULL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201702201033_add_pg_id_to_course_templates: Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE EDUCATION_COURSE_TEMPLATE ADD COLUMN PATIENT_GROUP_ID INTEGER")
    }
}

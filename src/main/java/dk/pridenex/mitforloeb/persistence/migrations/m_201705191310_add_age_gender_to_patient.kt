/*
 * Adds AGE and GENDER, both nullable INTEGER, to PATIENT with two statements. Existing patients
 * read NULL in both.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201705191310_add_age_gender_to_patient : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE PATIENT ADD COLUMN AGE INTEGER")
        execute("ALTER TABLE PATIENT ADD COLUMN GENDER INTEGER")
    }
}

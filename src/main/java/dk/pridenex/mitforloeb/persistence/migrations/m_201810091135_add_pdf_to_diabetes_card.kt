/*
 * Adds a text column named PDF to the DIABETES_CARD table in the migration's up step.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201810091135_add_pdf_to_diabetes_card : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE DIABETES_CARD ADD COLUMN PDF TEXT")
    }
}

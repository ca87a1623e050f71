/*
 * Creates DIABETES_CARD with only ID, DIRTY_AT, SERVER_ID, PATIENT_RELATION_ID and CPR. It defines
 * no API_URL column, unlike most tables in these migrations.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201810080825_create_diabetes_card : Migration(), IMigration {
    override fun up() {
        execute("""CREATE TABLE DIABETES_CARD (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                DIRTY_AT INTEGER NULL,
                SERVER_ID INTEGER,
                PATIENT_RELATION_ID INTEGER,
                CPR TEXT)
        """)
    }
}

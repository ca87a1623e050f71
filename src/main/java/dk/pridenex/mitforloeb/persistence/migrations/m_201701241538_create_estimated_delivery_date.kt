/*
 * Creates ESTIMATED_DATE_OF_DELIVERY, with a nullable INTEGER DELIVERY_ESTIMATED_AT per row plus
 * CPR, DIRTY_AT, API_URL and SERVER_ID.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201701241538_create_estimated_delivery_date : Migration(), IMigration {
    override fun up() {
        // PATIENT_GROUP_ID is not created here;
        // m_201705081345_add_pgi_to_estimated_date_of_delivery adds it with ALTER TABLE.
        execute("""CREATE TABLE ESTIMATED_DATE_OF_DELIVERY(
        ID INTEGER PRIMARY KEY AUTOINCREMENT,
        DELIVERY_ESTIMATED_AT INTEGER NULL,
        CPR TEXT,
        DIRTY_AT INTEGER NULL,
        API_URL TEXT,
        SERVER_ID INTEGER
        )
    """)
    }
}

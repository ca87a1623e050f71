/*
 * Creates the GARVAN table, with INTEGER columns FRACTURES_AFTER_FIFTY and FALLS_WITHIN12_MONTHS,
 * the FLOAT columns RISK_FACTOR_FIVE and RISK_FACTOR_TEN, and an AGE.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201701301422_create_garvan_table : Migration(), IMigration {
    override fun up() {
        // DXA_SCANNING_ID is a plain INTEGER with no REFERENCES clause, so the database does not
        // check that a matching DXA_SCANNING row exists.
        execute("""CREATE TABLE GARVAN (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                CALCULATION_DONE_AT INTEGER NULL,
                FRACTURES_AFTER_FIFTY INTEGER,
                FALLS_WITHIN12_MONTHS INTEGER,
                DXA_SCANNING_ID INTEGER,
                RISK_FACTOR_FIVE FLOAT,
                RISK_FACTOR_TEN FLOAT,
                AGE INTEGER,
                CPR TEXT,
                DIRTY_AT INTEGER NULL,
                API_URL TEXT,
                SERVER_ID INTEGER
            )
        """)
    }
}

/*
 * Creates the DXA_SCANNING table, holding SCANNED_AT, SCANNED_BY, the FLOAT columns T_SCORE_HIP
 * and T_SCORE_BACK, and AGE_AT_SCANNING.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201701301126_create_dxa_table : Migration(), IMigration {
    override fun up() {
        // No column is declared NOT NULL, so any field may be left empty. ID is the only key, and
        // no column is unique.
        execute("""CREATE TABLE DXA_SCANNING(
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                SCANNED_AT INTEGER NULL,
                SCANNED_BY TEXT,
                T_SCORE_HIP FLOAT,
                T_SCORE_BACK FLOAT,
                AGE_AT_SCANNING INTEGER,
                CPR TEXT,
                DIRTY_AT INTEGER NULL,
                API_URL TEXT,
                SERVER_ID INTEGER
            )
        """)
    }
}

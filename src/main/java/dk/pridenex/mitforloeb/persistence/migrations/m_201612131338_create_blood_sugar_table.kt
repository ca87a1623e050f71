/*
 * Creates BLOOD_SUGAR_MEASUREMENT with the same eleven columns, in the same order, as
 * SINGLE_VALUE_DATA, plus an INTEGER PRANDIAL. There is no IF NOT EXISTS, so up() fails if the
 * table is already there.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201612131338_create_blood_sugar_table: Migration(), IMigration {

    override fun up() {
        this.execute("CREATE TABLE BLOOD_SUGAR_MEASUREMENT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "DELETED_AT INTEGER NULL, " +
                "MEASURE TEXT, " +
                "MEASURED_AT INTEGER NULL, " +
                "NOTE TEXT, " +
                "SIGNED_AT INTEGER NULL, " +
                "VALUE FLOAT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER, " +
                "PRANDIAL INTEGER ); ")
    }
}

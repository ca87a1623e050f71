/*
 * Creates NUTRITION_SCHEME in one statement. FM85, WEIGHT and PHOSPHATE are FLOAT, which SQLite
 * gives REAL affinity, while columns such as MEALS_PER_DAY and MILK_PER_DAY are INTEGER. Like most
 * tables from the first migration, it ends with a nullable DIRTY_AT and a SERVER_ID. With no IF
 * NOT EXISTS, a second run of up() fails.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201612201135_create_nutrition_scheme_table: Migration(), IMigration {

    override fun up() {
        this.execute("CREATE TABLE NUTRITION_SCHEME ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CPR TEXT, " +
                "SIGNED_AT INTEGER NULL, " +
                "NAME_OF_SIGNER TEXT, " +
                "COEFFICIENT INTEGER, " +
                "FM85 FLOAT, " +
                "WEIGHT FLOAT, " +
                "MILK_PER_DAY INTEGER, " +
                "MILK_PER_MEAL INTEGER, " +
                "MEALS_PER_DAY INTEGER, " +
                "IRON INTEGER, " +
                "D_VITAMIN INTEGER, " +
                "PHOSPHATE FLOAT, " +
                "PHOSPHATE_TIMES_PER_DAY INTEGER, " +
                "DVITAMIN INTEGER, " +
                "PHOSTPHATE FLOAT, " +
                "PHOSTPHATE_TIMES_PER_DAY INTEGER, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER )")
    }
}

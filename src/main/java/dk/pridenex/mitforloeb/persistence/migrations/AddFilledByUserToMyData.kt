/*
 * Adds a FILLED_BY_USER boolean column to six data tables, with one plain ALTER for each.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddFilledByUserToMyData : Migration(), IMigration{
    override fun up() {
        // The statements run in this order and nothing catches SQLiteException, so a failure on
        // one table leaves the tables after it unaltered by this call.
        execute("ALTER TABLE SINGLE_VALUE_DATA ADD COLUMN FILLED_BY_USER BOOLEAN")
        execute("ALTER TABLE BLOOD_SUGAR_MEASUREMENT ADD COLUMN FILLED_BY_USER BOOLEAN")
        execute("ALTER TABLE BLOOD_PRESSURE_MEASUREMENT ADD COLUMN FILLED_BY_USER BOOLEAN")
        execute("ALTER TABLE URINSTIX_MEASUREMENT ADD COLUMN FILLED_BY_USER BOOLEAN")
        execute("ALTER TABLE SYMPTOM ADD COLUMN FILLED_BY_USER BOOLEAN")
        execute("ALTER TABLE NOTE ADD COLUMN FILLED_BY_USER BOOLEAN")
    }
}

/*
 * Creates the WEARABLES_MEASUREMENT table from up() with one statement, registered in
 * Migrations.toMap under key 202009181337, the entry right after the device table.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateWearablesMeasurements : Migration(), IMigration {
    override fun up() {
        // HANDED_DEVICE_ID is a plain INTEGER with no REFERENCES clause, so SQLite enforces no
        // link to another table; the vital-sign columns are declared TEXT and get TEXT affinity.
        execute("CREATE TABLE WEARABLES_MEASUREMENT ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER, " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "HANDED_DEVICE_ID INTEGER, " +
                "TYPE TEXT, " +
                "RESPIRATION TEXT, " +
                "HEART_RATE TEXT, " +
                "BLOOD_OXYGENATION TEXT, " +
                "TEMPERATURE TEXT, " +
                "BATTERY TEXT, " +
                "MEASURED_AT INTEGER" +
                ")"
        );
    }
}

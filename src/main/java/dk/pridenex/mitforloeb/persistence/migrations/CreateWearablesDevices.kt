/*
 * Creates the WEARABLES_DEVICE table from up() with one statement, registered in Migrations.toMap
 * under key 202009180902.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateWearablesDevices : Migration(), IMigration {
    override fun up() {
        // Each fragment ends in a comma and space except COALA_PASSWORD TEXT, the last column,
        // which must stay comma-free before the closing parenthesis.
        execute("CREATE TABLE WEARABLES_DEVICE ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER, " +
                "API_URL TEXT, " +
                "CPR TEXT, " +
                "TYPE TEXT, " +
                "TITLE TEXT, " +
                "PATIENT_GROUP_ID INTEGER, " +
                "CREATED_AT INTEGER, " +
                "RETURNED_AT INTEGER, " +
                "COALA_EMAIL TEXT, " +
                "COALA_PASSWORD TEXT" +
                ")"
        );
    }
}

/*
 * Creates PATIENT_REPORTED_SYMPTOM_EVENT from literals joined into one statement. AUTOINCREMENT
 * keeps SQLite from reusing an ID after a row is deleted, and a second run fails because the table
 * exists.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreatePatientReportedSymptomEvents : Migration(), IMigration{
    override fun up() {
        execute("CREATE TABLE PATIENT_REPORTED_SYMPTOM_EVENT ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, CPR TEXT, RELATIVE_NAME TEXT," +
                "NAME TEXT," +
                "REGISTERED_AT INTEGER," +
                "SHARED BOOLEAN," +
                "DELETED_AT INTEGER)")
    }
}

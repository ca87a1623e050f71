/*
 * Creates PATIENT_REPORTED_SYMPTOM_NOTE, with CONTENT and an integer WRITTEN_AT after the shared
 * ID, DIRTY_AT, SERVER_ID, API_URL, CPR and RELATIVE_NAME columns.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreatePatientReportedSymptomNotes : Migration(), IMigration{
    override fun up() {
        execute("CREATE TABLE PATIENT_REPORTED_SYMPTOM_NOTE ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, CPR TEXT, RELATIVE_NAME TEXT," +
                "CONTENT TEXT,"+
                "WRITTEN_AT INTEGER)")
    }
}

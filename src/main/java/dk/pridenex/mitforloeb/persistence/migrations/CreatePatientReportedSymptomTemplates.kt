/*
 * Creates PATIENT_REPORTED_SYMPTOM_TEMPLATE with LOWER_LIMIT, UPPER_LIMIT and MAX integers and
 * CREATED_AT and ARCHIVED_AT timestamps that may be NULL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreatePatientReportedSymptomTemplates : Migration(), IMigration{
    override fun up() {
        // The flag here is named SHARING, while the registration and event tables call theirs
        // SHARED, so any mapping must use each table's own name.
        execute("CREATE TABLE PATIENT_REPORTED_SYMPTOM_TEMPLATE ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, CPR TEXT, RELATIVE_NAME TEXT,TITLE TEXT," +
                "LOWER_LIMIT INTEGER," +
                "UPPER_LIMIT INTEGER," +
                "MAX INTEGER," +
                "SHARING BOOLEAN," +
                "UPDATED_BY TEXT," +
                "CREATED_AT INTEGER," +
                "ARCHIVED_AT INTEGER)")
    }
}

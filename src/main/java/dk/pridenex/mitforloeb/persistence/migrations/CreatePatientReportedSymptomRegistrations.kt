/*
 * Creates PATIENT_REPORTED_SYMPTOM_REGISTRATION, which repeats the LOWER_LIMIT, UPPER_LIMIT and
 * MAX columns of PATIENT_REPORTED_SYMPTOM_TEMPLATE next to its own VALUE.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreatePatientReportedSymptomRegistrations : Migration(), IMigration{
    override fun up() {
        // SYMPTOM_TEMPLATE_ID has no foreign key, so the database does not stop a template from
        // being deleted while registrations still hold its ID.
        execute("CREATE TABLE PATIENT_REPORTED_SYMPTOM_REGISTRATION ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, CPR TEXT, RELATIVE_NAME TEXT,"+
                "SYMPTOM_TEMPLATE_ID LONG,"+
                "TITLE TEXT,"+
                "VALUE INTEGER,"+
                "LOWER_LIMIT INTEGER,"+
                "UPPER_LIMIT INTEGER,"+
                "MAX INTEGER,"+
                "SHARED BOOLEAN,"+
                "HANDLED_AT INTEGER,"+
                "HANDLED_BY TEXT,"+
                "EDITABLE BOOLEAN,"+
                "MEASURED_AT INTEGER)")
    }
}

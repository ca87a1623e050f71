/*
 * Creates PATIENT_REPORTED_SYMPTOM_NOTIFICATION, with one BOOLEAN column per weekday plus
 * NOTIFY_IF_TOO_HIGH.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreatePatientReportedSymptomNotifications : Migration(), IMigration{
    override fun up() {
        // Unlike the other symptom tables, this one has no RELATIVE_NAME column. SQLite has no
        // separate boolean type, so each day column holds whatever number or NULL is written to
        // it.
        execute("CREATE TABLE PATIENT_REPORTED_SYMPTOM_NOTIFICATION ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, CPR TEXT,"+
                "MONDAY BOOLEAN,"+
                "TUESDAY BOOLEAN,"+
                "WEDNESDAY BOOLEAN,"+
                "THURSDAY BOOLEAN,"+
                "FRIDAY BOOLEAN,"+
                "SATURDAY BOOLEAN,"+
                "SUNDAY BOOLEAN,"+
                "NOTIFY_IF_TOO_HIGH BOOLEAN)")
    }
}

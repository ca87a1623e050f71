/*
 * Creates PATIENT_RESPONSIBLE_DOCTOR_MESSAGE, keyed by a COURSE_ID with no foreign key. Unlike
 * most tables here it has no CPR column, and SENT_AT, READ_AT and UUID may all be NULL.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreatePatientResponsibleDoctorMessages : Migration(), IMigration{
    override fun up() {
        execute("CREATE TABLE PATIENT_RESPONSIBLE_DOCTOR_MESSAGE ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT,"+
                "COURSE_ID INTEGER,"+
                "DOCTOR_NAME TEXT,"+
                "DOCTOR_USERNAME TEXT,"+
                "CONTENT TEXT,"+
                "FROM_PATIENT BOOLEAN,"+
                "SENT_AT INTEGER,"+
                "READ_AT INTEGER,"+
               "UUID TEXT)")
    }
}

/*
 * Creates PATIENT_RESPONSIBLE_DOCTOR with hospital, department, course and doctor text fields and
 * a MESSAGE_ENABLED boolean. Like the message table it has no CPR column, and nothing in the
 * schema links the two tables.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreatePatientResponsibleDoctors : Migration(), IMigration{
    override fun up() {
        execute("CREATE TABLE PATIENT_RESPONSIBLE_DOCTOR ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT,"+
                "HOSPITAL_NAME TEXT,"+
                "DEPARTMENT_NAME TEXT,"+
                "COURSE_NAME TEXT,"+
                "DOCTOR_NAME TEXT,"+
                "DOCTOR_PHONE TEXT,"+
                "MESSAGE_ENABLED BOOLEAN)")
    }
}

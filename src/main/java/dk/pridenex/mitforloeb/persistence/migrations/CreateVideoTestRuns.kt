/*
 * Creates the VIDEO_TEST_RUN table from up() in one statement, registered in Migrations.toMap
 * under key 202002031422. Blank lines in the string build group the columns: run identity and
 * device, a STATUS and RESULT text pair for each check, the test call, then the overall status.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateVideoTestRuns : Migration(), IMigration {
    @Override
    override fun up() {

        // LONG and DATE are not SQLite storage classes: neither name contains INT, CHAR, CLOB,
        // TEXT, BLOB, REAL, FLOA or DOUB, so both columns get NUMERIC affinity.
        execute(
            "CREATE TABLE VIDEO_TEST_RUN ( "
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "DIRTY_AT INTEGER NULL, "
                    + "SERVER_ID INTEGER,"

                    + "CPR TEXT,"
                    + "PEXIP_MEETING_ID LONG,"
                    + "DEVICE_TYPE TEXT,"
                    + "DEVICE_MODEL TEXT,"
                    + "RAN_AT DATE,"

                    + "PUSH_STATUS TEXT,"
                    + "PUSH_RESULT TEXT,"
                    + "CAMERA_STATUS TEXT,"
                    + "CAMERA_RESULT TEXT,"
                    + "MICROPHONE_STATUS TEXT,"
                    + "MICROPHONE_RESULT TEXT,"
                    + "SPEED_STATUS TEXT,"
                    + "SPEED_RESULT TEXT,"
                    + "UDP_STATUS TEXT,"
                    + "UDP_RESULT TEXT,"

                    + "TEST_CALL_STATUS TEXT,"
                    + "TEST_CALL_RESULT TEXT,"

                    + "OVERALL_STATUS TEXT" + ")"
        )
    }
}

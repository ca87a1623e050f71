/*
 * Creates the RELATIVE_VIDEO_MEETING table from up() with one statement passed to the inherited
 * execute; Migrations.toMap registers it under key 202002170855.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateRelativeVideoMeeting : Migration(), IMigration {
    @Override
    override fun up() {

        // The fragments are joined with no separator, so each must end in a comma or space;
        // without IF NOT EXISTS, the statement fails if the table already exists.
        execute(
            "CREATE TABLE RELATIVE_VIDEO_MEETING ( "
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "DIRTY_AT INTEGER NULL, "
                    + "SERVER_ID INTEGER,"
                    + "START_DATE INTEGER,"
                    + "DURATION INTEGER,"
                    + "TOPIC TEXT,"
                    + "CANCELLED_REASON TEXT,"
                    + "INVITED BOOLEAN,"
                    + "PEXIP_MEETING_ID INTEGER,"
                    + "PATIENT_CPR TEXT,"
                    + "RELATIVE_RELATION_ID INTEGER,"
                    + "READ_AT INTEGER" + ")"
        )
    }
}

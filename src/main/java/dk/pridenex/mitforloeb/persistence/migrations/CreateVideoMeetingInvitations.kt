/*
 * Creates the VIDEO_MEETING_INVITATION table from up() with one statement passed to the inherited
 * execute, registered in Migrations.toMap under key 202003131249.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateVideoMeetingInvitations : Migration(), IMigration {
    @Override
    override fun up() {

        // SQLite has no boolean storage class, so INVITED's BOOLEAN type gets NUMERIC affinity.
        execute(
            "CREATE TABLE VIDEO_MEETING_INVITATION ( "
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "DIRTY_AT INTEGER NULL, "
                    + "SERVER_ID INTEGER,"
                    + "INVITED BOOLEAN,"
                    + "PEXIP_MEETING_ID INTEGER,"
                    + "PATIENT_CPR TEXT,"
                    + "NAME TEXT" + ")"
        )
    }
}

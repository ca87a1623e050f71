/*
 * Creates RELATIVE_RELATION with the same CPR, NAME, PATIENT_GROUP and DIRECTION columns as
 * RELATIVE_INVITATION, and the CUSTODY and ENABLED_MODULES migrations alter it afterwards.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateRelativeRelations : Migration(), IMigration {
    override fun up() {
        execute("CREATE TABLE RELATIVE_RELATION ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, CPR TEXT, NAME TEXT, CREATED_AT INTEGER NULL, PATIENT_GROUP_ID INTEGER, DELETED_AT INTEGER NULL, PATIENT_GROUP_NAME TEXT, DIRECTION TEXT)")
    }
}

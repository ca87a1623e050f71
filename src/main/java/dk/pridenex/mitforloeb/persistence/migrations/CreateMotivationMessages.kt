/*
 * Creates MOTIVATION_MESSAGE with nullable SENT_AT and DELETED_AT, plus PATIENT_RELATION_ID and
 * PATIENT_GROUP_ID integers that no constraint ties to other tables.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateMotivationMessages : Migration(), IMigration{
    override fun up() {
        execute("CREATE TABLE MOTIVATION_MESSAGE ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, PATIENT_RELATION_ID INTEGER, SENT_AT INTEGER NULL, CONTENT TEXT, PATIENT_GROUP_ID INTEGER, DELETED_AT INTEGER NULL)")
    }
}

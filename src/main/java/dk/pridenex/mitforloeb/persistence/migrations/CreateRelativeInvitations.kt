/*
 * Creates RELATIVE_INVITATION with nullable EXPIRES_AT, DELETED_AT and ACCEPTED_AT.
 * AddEnabledModulesToRelativeInvitations later adds ENABLED_MODULES, APPROVED_AT and
 * RELATIVE_NAME, so it must run after this migration.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateRelativeInvitations : Migration(), IMigration {
    override fun up() {
        execute("CREATE TABLE RELATIVE_INVITATION ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, CPR TEXT, NAME TEXT, EXPIRES_AT INTEGER NULL, PATIENT_GROUP_ID INTEGER, DELETED_AT INTEGER NULL, ACCEPTED_AT INTEGER NULL, PATIENT_GROUP_NAME TEXT, DIRECTION TEXT)")
    }
}

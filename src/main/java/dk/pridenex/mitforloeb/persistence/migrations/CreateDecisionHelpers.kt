/*
 * Creates DECISION_HELPER, where CARDS is a plain TEXT column and PATIENT_RELATION_ID is an
 * integer with no foreign key, so the database checks neither.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateDecisionHelpers : Migration(), IMigration{
    override fun up() {
        execute("""CREATE TABLE DECISION_HELPER ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, CPR TEXT, NAME TEXT, VERSION TEXT, CARDS TEXT, PATIENT_RELATION_ID INTEGER)""")
    }
}

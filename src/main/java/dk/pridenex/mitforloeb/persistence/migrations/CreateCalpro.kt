/*
 * Creates the CALPRO table with an autoincrement ID, nullable DIRTY_AT, MEASURED_AT and
 * DELETED_AT, and an integer VALUE, and the CREATE fails if CALPRO already exists.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateCalpro : Migration(), IMigration{
    override fun up() {
            execute("""CREATE TABLE CALPRO ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, RELATIVE_NAME TEXT, CPR TEXT, MEASURED_AT INTEGER NULL, DELETED_AT INTEGER NULL, VALUE INTEGER, UUID TEXT)""")
    }
}

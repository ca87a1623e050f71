/*
 * Creates the RELATIVE_NOTIFICATION table with an autoincrementing integer ID key, DIRTY_AT and
 * SERVER_ID integer columns, a TEXT column, an explicitly nullable READ_AT integer, and
 * RELATIVE_CPR and RELATIVE_NAME text columns. CREATE TABLE is run directly without IF NOT EXISTS,
 * so an existing table makes it fail.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class m_202003101320_create_relative_notifcation : Migration(), IMigration {
    override fun up() {
        execute("CREATE TABLE RELATIVE_NOTIFICATION ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER, " +
                " SERVER_ID INTEGER, " +
                "TEXT TEXT, " +
                "READ_AT INTEGER NULL, " +
                "RELATIVE_CPR TEXT, " +
                "RELATIVE_NAME TEXT)")
    }

    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (exception: SQLiteException) {

        }
    }
}

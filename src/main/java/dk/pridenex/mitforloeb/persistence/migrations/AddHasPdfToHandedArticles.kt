/*
 * Adds HAS_PDF to HANDED_ARTICLE through tryAlter, which ignores any SQLiteException, so a repeat
 * run on a table that already has the column does not throw.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class AddHasPdfToHandedArticles : Migration(), IMigration{
    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (e: SQLiteException) {
            // nothing. Already altered
        }
    }

    override fun up() {
        tryAlter("ALTER TABLE HANDED_ARTICLE ADD COLUMN HAS_PDF BOOLEAN")
    }
}

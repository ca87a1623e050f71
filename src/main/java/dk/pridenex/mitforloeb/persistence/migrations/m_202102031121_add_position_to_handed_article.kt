/*
 * Adds an integer POSITION column to HANDED_ARTICLE through tryAlter. Because tryAlter ignores an
 * SQLiteException, a table that already has the column does not make the migration fail.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class m_202102031121_add_position_to_handed_article : Migration(), IMigration {
    override fun up() {
        tryAlter("ALTER TABLE HANDED_ARTICLE ADD COLUMN POSITION INT")
    }

    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (exception: SQLiteException) {

        }
    }
}

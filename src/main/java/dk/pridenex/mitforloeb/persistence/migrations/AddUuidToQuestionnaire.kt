/*
 * Adds a UUID column to QUESTIONNAIRE with one unguarded ALTER, so a second run throws once the
 * column exists.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddUuidToQuestionnaire : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE QUESTIONNAIRE ADD COLUMN UUID STRING")
    }
}

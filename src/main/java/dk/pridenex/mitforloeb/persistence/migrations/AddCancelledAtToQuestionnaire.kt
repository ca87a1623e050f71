/*
 * Adds a CANCELLED_AT integer column to QUESTIONNAIRE, and existing rows get NULL there.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddCancelledAtToQuestionnaire : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE QUESTIONNAIRE ADD COLUMN CANCELLED_AT INTEGER")
    }
}

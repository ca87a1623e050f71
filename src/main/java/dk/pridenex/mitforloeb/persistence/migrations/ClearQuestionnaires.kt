/*
 * Deletes the stored Questionnaire records by calling SugarRecord.deleteAll on the Questionnaire
 * class, and it runs no schema statement of its own.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.model.Questionnaire
import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration
import dk.pridenex.sugarcipherlib.SugarRecord

class ClearQuestionnaires : Migration(), IMigration{


    override fun up() {
        SugarRecord.deleteAll(Questionnaire::class.java)
    }
}

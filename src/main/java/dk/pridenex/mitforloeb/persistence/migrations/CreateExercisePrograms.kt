/*
 * Creates EXERCISE_PROGRAM from literals joined into one statement. Each piece ends in a comma
 * that separates the columns, so no spaces are needed between the pieces.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateExercisePrograms : Migration(), IMigration{
    override fun up() {
        execute("CREATE TABLE EXERCISE_PROGRAM ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER," +
                "CPR TEXT," +
                "TITLE TEXT," +
                "STARTED_AT DATE," +
                "VIEWED_AT DATE)")
    }
}

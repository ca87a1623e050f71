/*
 * Creates the URINSTIX_MEASUREMENT table from up() with one statement handed to the inherited
 * execute; Migrations.toMap registers it under key 201901211151.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreateUrinstix : Migration(), IMigration {
    @Override
    override fun up() {

        // The three timestamp columns are declared NULL explicitly, and the last column,
        // DELETED_AT, has no comma because SQLite rejects a trailing comma before the closing
        // parenthesis.
        execute(
            "CREATE TABLE URINSTIX_MEASUREMENT ( "
                    + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "DIRTY_AT INTEGER NULL, "
                    + "SERVER_ID INTEGER, "
                    + "API_URL TEXT, "
                    + "RELATIVE_NAME TEXT, "
                    + "CPR TEXT, "
                    + "PROTEIN INTEGER, "
                    + "GLUCOSE INTEGER, "
                    + "NITRITE BOOLEAN, "
                    + "LEUKOCYTES INTEGER, "
                    + "BLOOD INTEGER, "
                    + "NOTE TEXT, "
                    + "MEASURED_AT INTEGER NULL, "
                    + "SIGNED_AT INTEGER NULL, "
                    + "DELETED_AT INTEGER NULL"
                    + ")"
        );
    }
}

/*
 * Creates PEAKFLOW_SCHEME. CREATED_AT is declared LONG, which SQLite accepts as a type name and
 * stores as a number, while other tables use INTEGER for their timestamps.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class CreatePeakflowSchemes : Migration(), IMigration{
    override fun up() {
        execute("CREATE TABLE PEAKFLOW_SCHEME ( ID INTEGER PRIMARY KEY AUTOINCREMENT, DIRTY_AT INTEGER NULL, SERVER_ID INTEGER, API_URL TEXT, CPR TEXT, TOP_VALUE INTEGER, MIDDLE_VALUE INTEGER, BOTTOM_VALUE INTEGER, TOP_VALUE_TEXT TEXT, MIDDLE_VALUE_TEXT TEXT, CREATED_AT LONG)")
    }
}

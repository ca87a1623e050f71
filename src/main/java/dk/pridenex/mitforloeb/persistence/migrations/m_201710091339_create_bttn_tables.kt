/*
 * Creates three independent tables, BUTTON, BUTTON_PRESS and GRAPH. Each has ID, CPR, DIRTY_AT,
 * API_URL and SERVER_ID.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201710091339_create_bttn_tables : Migration(), IMigration {
    override fun up() {
        // BUTTON is the only one of the three with PATIENT_GROUP_ID and TITLE.
        execute("""CREATE TABLE BUTTON (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                CPR TEXT,
                PATIENT_GROUP_ID INTEGER,
                TITLE TEXT,
                DIRTY_AT INTEGER NULL,
                API_URL TEXT,
                SERVER_ID INTEGER
            )
        """)
        // ASSIGNED_BTTN_ID has no REFERENCES clause, so BUTTON_PRESS rows are not checked against
        // BUTTON and the order of creation does not matter.
        execute("""CREATE TABLE BUTTON_PRESS (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                CPR TEXT,
                ASSIGNED_BTTN_ID INTEGER,
                PRESSED_AT INTEGER NULL,
                DIRTY_AT INTEGER NULL,
                API_URL TEXT,
                SERVER_ID INTEGER
            )
        """)
        // GRAPH stores GRAPH_TYPE and HTML as TEXT and has no PATIENT_GROUP_ID.
        execute("""CREATE TABLE GRAPH (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                CPR TEXT,
                GRAPH_TYPE TEXT,
                HTML TEXT,
                DIRTY_AT INTEGER NULL,
                API_URL TEXT,
                SERVER_ID INTEGER
            )
        """)
    }

}

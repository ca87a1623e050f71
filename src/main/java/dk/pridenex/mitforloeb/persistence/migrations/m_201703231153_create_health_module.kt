/*
 * Creates four tables in sequence: EXERCISE_ENTRY, MEDICINE_ENTRY, FOOD_ENTRY and FOOD_ITEM. Each
 * statement can fail on its own if its table already exists.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201703231153_create_health_module : Migration(), IMigration {
    override fun up() {
        // EXERCISE_ENTRY and MEDICINE_ENTRY have the same columns: ID, CPR, CREATED_AT,
        // DELETED_AT, DIRTY_AT, SERVER_ID and API_URL.
        execute("""
            CREATE TABLE EXERCISE_ENTRY (
            ID INTEGER PRIMARY KEY AUTOINCREMENT,
            CPR TEXT,
            CREATED_AT INTEGER NULL,
            DELETED_AT INTEGER NULL,
            DIRTY_AT INTEGER NULL,
            SERVER_ID INTEGER,
            API_URL TEXT);
        """)

        execute("""
            CREATE TABLE MEDICINE_ENTRY (
            ID INTEGER PRIMARY KEY AUTOINCREMENT,
            CPR TEXT,
            CREATED_AT INTEGER NULL,
            DELETED_AT INTEGER NULL,
            DIRTY_AT INTEGER NULL,
            SERVER_ID INTEGER,
            API_URL TEXT);
        """)

        // FOOD_ITEM_ID is a plain INTEGER with no REFERENCES clause, so creating FOOD_ENTRY before
        // FOOD_ITEM is accepted and no link is checked. CALCIUM and D_VITAMIN are stored on each
        // entry as well as on FOOD_ITEM.
        execute("""
            CREATE TABLE FOOD_ENTRY (
            ID INTEGER PRIMARY KEY AUTOINCREMENT,
            TITLE TEXT,
            CPR TEXT,
            FOOD_ITEM_ID INTEGER,
            AMOUNT FLOAT,
            CALCIUM FLOAT,
            D_VITAMIN FLOAT,
            CREATED_AT INTEGER NULL,
            DELETED_AT INTEGER NULL,
            DIRTY_AT INTEGER NULL,
            SERVER_ID INTEGER,
            API_URL TEXT);
        """)

        // FOOD_ITEM has SERVER_ID but no CPR, DIRTY_AT, API_URL, CREATED_AT or DELETED_AT, unlike
        // the three entry tables.
        execute("""
            CREATE TABLE FOOD_ITEM (
            ID INTEGER PRIMARY KEY AUTOINCREMENT,
            SERVER_ID INTEGER,
            CALCIUM FLOAT,
            D_VITAMIN FLOAT,
            TITLE TEXT,
            PORTION_SIZE FLOAT,
            PORTION_UNIT TEXT);
        """)
    }
}

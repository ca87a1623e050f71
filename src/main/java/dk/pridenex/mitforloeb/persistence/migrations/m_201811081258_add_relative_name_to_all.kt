/*
 * Adds a RELATIVE_NAME text column to thirty record tables, using one ALTER TABLE statement per
 * table, in the order listed. Each statement goes through tryAlter, which discards an
 * SQLiteException. A table that already has the column, or does not exist, is therefore skipped,
 * and the remaining tables are still altered. The statements do not depend on each other.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

import net.sqlcipher.database.SQLiteException

class m_201811081258_add_relative_name_to_all : Migration(), IMigration {
    /**
     * No default or NOT NULL is given, so existing rows in each table get NULL in the new column.
     * Removing or reordering a line affects only that one table.
     */
    override fun up() {
        tryAlter("ALTER TABLE BLOOD_PRESSURE_MEASUREMENT ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE BLOOD_SUGAR_MEASUREMENT ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE BUTTON_PRESS ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE CONTACT_REQUEST ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE EDUCATION_COURSE ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE EDUCATION_FAMILY ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE EXERCISE_ENTRY ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE FOOD_ENTRY ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE GARVAN ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE HAE_EPISODE ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE HAE_SEVERITY ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE HAE_TREATMENT ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE INFORMED_CONSENT ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE MANDATORY_ARTICLE ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE MEDICINE_ENTRY ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE MEDICINE_PASSPORT ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE MESSAGE ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE NOTE ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE OSTEOPOROSIS_REMINDER ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE PRIVATE_APPOINTMENT ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE PSYCH_GOAL ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE PSYCH_TASK ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE PSYCH_NOTE ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE QUESTIONNAIRE ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE RESEARCH_CONSENT ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE SELFINITIATED_QUESTIONNAIRE ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE SHARED_DECISION ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE SINGLE_VALUE_DATA ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE SYMPTOM ADD COLUMN RELATIVE_NAME TEXT")
        tryAlter("ALTER TABLE APPOINTMENT ADD COLUMN RELATIVE_NAME TEXT")
    }

    /**
     * Runs a single statement. If it throws SQLiteException, the error is dropped and the method
     * returns normally, so that statement never makes the migration fail. Any other exception type
     * still propagates to the caller of up.
     */
    private fun tryAlter(query: String) {
        try {
            execute(query)
        } catch (exception: SQLiteException) {

        }
    }
}

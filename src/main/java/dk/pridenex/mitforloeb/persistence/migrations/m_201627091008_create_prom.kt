/*
 * Creates PROM, which is later renamed to RESPONSE and then to QUESTIONNAIRE, so this must run
 * before both renames. Here QUESTIONNAIRE is a TEXT column, distinct from the later table of that
 * name.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201627091008_create_prom: Migration(), IMigration {

    override fun up() {
        this.execute("CREATE TABLE PROM (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "QUESTIONNAIRE TEXT, " +
                "CPR TEXT, " +
                "DIRTY_AT INTEGER NULL, " +
                "SERVER_ID INTEGER, " +
                "PROM_ID INTEGER, " +
                "AVAILABLE_AT INTEGER NULL, " +
                "EXPIRES_AT INTEGER NULL, " +
                "API_URL TEXT)")
    }
}

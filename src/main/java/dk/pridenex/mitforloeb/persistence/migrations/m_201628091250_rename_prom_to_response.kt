/*
 * Renames PROM to RESPONSE; PROM must exist, and the statement fails if RESPONSE already does.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201628091250_rename_prom_to_response: Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE PROM RENAME TO RESPONSE")
    }
}

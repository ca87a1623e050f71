/*
 * Adds a CUSTODY integer column to RELATIVE_RELATION, the table CreateRelativeRelations builds, so
 * that migration must run first.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddCustodyToRelativeRelations : Migration(), IMigration {
    override fun up() {
        execute("ALTER TABLE RELATIVE_RELATION ADD COLUMN CUSTODY INTEGER")
    }
}

/*
 * Adds a CREATED_AT integer column to RELATIVE_NOTIFICATION, which stays NULL in every row already
 * stored.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddCreatedAtToRelativeNotifications : Migration(), IMigration{
    override fun up() {
        execute("ALTER TABLE RELATIVE_NOTIFICATION ADD COLUMN CREATED_AT INTEGER")
    }
}

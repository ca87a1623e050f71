/*
 * Adds an IMAGE BLOB column to NOTE, with the same name and type as the IMAGE column of
 * ATTACHMENT.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201612071641_add_image_to_note: Migration(), IMigration {

    override fun up() {
        this.execute("ALTER TABLE NOTE ADD COLUMN IMAGE BLOB")
    }
}

/*
 * Adds an INTEGER ATTACHMENT_DOWNLOADED column to both MESSAGE and NOTE. Rows that existed before
 * the migration read NULL, not 0.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201708100911_add_downloaded_flag_to_note_and_message : Migration(), IMigration {
  override fun up() {
    execute("ALTER TABLE MESSAGE ADD COLUMN ATTACHMENT_DOWNLOADED INTEGER")
    execute("ALTER TABLE NOTE ADD COLUMN ATTACHMENT_DOWNLOADED INTEGER")
  }

}

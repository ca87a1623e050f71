/*
 * Creates AUDIO_RECORDING, which holds URL, FILE_NAME and an INTEGER LENGTH for each row alongside
 * CPR and PATIENT_GROUP_ID.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201706061428_create_audio_recordings : Migration(), IMigration {
  override fun up() {
    // The table has no DELETED_AT column, and ID is the only unique column.
    execute("""CREATE TABLE AUDIO_RECORDING (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                CPR TEXT,
                PATIENT_GROUP_ID INTEGER,
                URL TEXT,
                FILE_NAME TEXT,
                LENGTH INTEGER,
                DIRTY_AT INTEGER NULL,
                API_URL TEXT,
                SERVER_ID INTEGER
            )
        """)
  }
}

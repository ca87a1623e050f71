/*
 * Creates AUDIO_SESSION with the INTEGER columns STARTED_AT, ENDED_AT and UPLOADED_AT, and a
 * PATIENT_RELATION_ID instead of CPR.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201706201158_create_audio_sessions : Migration(), IMigration {
  override fun up() {
    // CLINICIAN and DURATION are not created here;
    // m_201707041430_add_clinician_duration_to_audio_sessions adds both as TEXT.
    execute("""CREATE TABLE AUDIO_SESSION (
                ID INTEGER PRIMARY KEY AUTOINCREMENT,
                STARTED_AT INTEGER,
                ENDED_AT INTEGER,
                UPLOADED_AT INTEGER,
                PATIENT_RELATION_ID INTEGER,
                DIRTY_AT INTEGER NULL,
                API_URL TEXT,
                SERVER_ID INTEGER
            )
        """)
  }
}

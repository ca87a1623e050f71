/*
 * Adds CLINICIAN and DURATION to AUDIO_SESSION. DURATION is TEXT, unlike the INTEGER STARTED_AT
 * and ENDED_AT columns.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class m_201707041430_add_clinician_duration_to_audio_sessions: Migration(), IMigration {
  override fun up() {
    execute("ALTER TABLE AUDIO_SESSION ADD COLUMN CLINICIAN TEXT")
    execute("ALTER TABLE AUDIO_SESSION ADD COLUMN DURATION TEXT")
  }
}

/*
 * Adds RELATIVE_NAME text to MEDICINE_TRAVEL_PASSPORT with a plain execute, so a column that
 * already exists makes up() throw.
 */
package dk.pridenex.mitforloeb.persistence.migrations

import dk.pridenex.sugarcipherlib.IMigration
import dk.pridenex.sugarcipherlib.Migration

class AddRelativeNameToMedicinePassport : Migration(), IMigration{

    override fun up() {
        execute("ALTER TABLE MEDICINE_TRAVEL_PASSPORT ADD COLUMN RELATIVE_NAME TEXT")
    }

}

/*
 * Lets a type expose one nullable date to be ordered by.
 */
package dk.pridenex.mitforloeb.modules.patient_reported

import java.util.Date

interface DateSortable {
    fun sortingDate(): Date?
}

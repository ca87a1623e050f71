/*
 * Supplies the medicine calendar with the creation dates of the current user's medicine entries
 * that are not soft-deleted.
 */
package dk.pridenex.mitforloeb.modules.health.medicine

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.MedicineEntry
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.ArrayList
import java.util.Date

class MedicineEntriesPresenter : MvpBasePresenter<MedicineEntriesView>() {

    fun registeredDates(): ArrayList<Date> {
        val date = ArrayList<Date>()
        // Rows with deleted_at set are left out, so an unmarked day disappears after saving; a
        // null createdAt throws here.
        val registrations: List<MedicineEntry> = SugarRecord.find(MedicineEntry::class.java, "cpr = ? AND deleted_at IS NULL", User.current!!.currentCpr)
        for (registration in registrations) {
            date.add(registration.createdAt!!)
        }

        return date
    }

}

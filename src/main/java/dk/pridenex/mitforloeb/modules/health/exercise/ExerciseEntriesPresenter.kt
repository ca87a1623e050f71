/*
 * Supplies the fragment with the days on which the current user has undeleted exercise entries,
 * read from local storage.
 */
package dk.pridenex.mitforloeb.modules.health.exercise

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.ExerciseEntry
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.util.ArrayList
import java.util.Date

class ExerciseEntriesPresenter : MvpBasePresenter<ExerciseEntriesView>() {
    fun registeredDates(): ArrayList<Date> {
        val arrayList: ArrayList<Date> = arrayListOf()
        // Each returned date is an entry's createdAt. If none match, the list is empty, and a null
        // createdAt throws here.
        SugarRecord.find(ExerciseEntry::class.java, "cpr = ? AND deleted_at IS NULL", User.Factory.getCurrent().currentCpr).forEach { exerciseEntry -> arrayList.add(exerciseEntry.createdAt!!) }
        return arrayList
    }
}

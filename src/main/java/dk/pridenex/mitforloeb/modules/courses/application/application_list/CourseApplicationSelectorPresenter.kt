/*
 * Loads the signed-in user's education families from the local database and passes them to the
 * attached view.
 */
package dk.pridenex.mitforloeb.modules.courses.application.application_list

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.model.EducationFamily
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class CourseApplicationSelectorPresenter : MvpBasePresenter<CourseApplicationSelectorView>() {

    fun loadContent() {
        if (isViewAttached) {
            // Filters on the current patient group id and CPR, and the list is shown in the
            // reverse of the order find returns.
            val list = SugarRecord.find(EducationFamily::class.java, "patient_group_id = ? AND cpr = ?", User.Factory.getCurrent().currentPatientGroup?.id.toString(), User.Factory.getCurrent().currentCpr)
            view?.showContent(list.reversed())
        }
    }
}

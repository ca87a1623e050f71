/*
 * Loads the current user's courses from the local SugarRecord store, filtered by the current
 * patient group and CPR. It then tells the view to show them or an empty state. Nothing happens
 * while no view is attached.
 */
package dk.pridenex.mitforloeb.modules.courses.course

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.model.EducationCourse
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

class CoursePresenter : MvpBasePresenter<CourseView>() {

    fun loadContent() {
        if (isViewAttached) {
            try {
                // A failed toolbar title update is only logged and does not stop loading.
                MainActivity.toolbar?.title = "Hold"
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            val courses = SugarRecord.find(EducationCourse::class.java,
                    "patient_group_id = ? AND cpr = ?",
                    User.current.currentPatientGroup?.id.toString(),
                    User.current.currentCpr)

            // Every record found is saved back before display.
            for (course in courses) {
                course.save()
            }

            // An empty result shows the empty state rather than clearing the list.
            if (courses.size > 0) {
                view?.showContent(courses)
            } else {
                view?.showNoContent()
            }
        }
    }
}

/*
 * Loads one course and its sessions from the SugarRecord store and pushes the result to the
 * attached CourseSessionView. The course is kept, and it later supplies the title and text of the
 * info dialog, so those stay empty until loadContent has run.
 */
package dk.pridenex.mitforloeb.modules.courses.course_session

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.model.EducationCourse
import dk.pridenex.model.EducationCourseSession
import dk.pridenex.sugarcipherlib.SugarRecord

class CourseSessionPresenter: MvpBasePresenter<CourseSessionView>() {

    private var course: EducationCourse? = null

    fun loadContent(courseId: Long) {
        val mList = SugarRecord.find(EducationCourse::class.java, "server_id = ?", courseId.toString())
        // first() throws if no stored course has this server id.
        course = mList.first()
        try {
            MainActivity.toolbar?.title = course?.teamName
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
        // The course and toolbar title are set even when no view is attached; only the session
        // query waits for a view.
        if (isViewAttached) {
            val list = SugarRecord.find(
                    EducationCourseSession::class.java, "course_id = ?", courseId.toString())
            for (item in list) item.save()
            // An empty query result selects showNoContent.
            if (list.size > 0) view?.showContent(list)
            else view?.showNoContent()
        }
    }

    fun showInfoDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(course?.title)
        builder.setMessage(course?.description)
        builder.setNeutralButton("Ok") { dialog, which ->
            dialog.dismiss()
        }

        builder.create()
        builder.show()
    }
}

/*
 * The contract for the course list screen: show courses or an empty state, and start or end a
 * refresh.
 */
package dk.pridenex.mitforloeb.modules.courses.course

import com.hannesdorfmann.mosby.mvp.MvpView
import dk.pridenex.model.EducationCourse

interface CourseView : MvpView {

    fun showContent(courses: List<EducationCourse>)

    fun showNoContent()

    fun refresh(showRefreshing: Boolean)

    fun finishRefreshing()
}

/*
 * Callbacks the presenter uses to show course sessions, show an empty state and control
 * refreshing.
 */
package dk.pridenex.mitforloeb.modules.courses.course_session

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.EducationCourseSession

interface CourseSessionView: MvpView {
    fun showContent(courseSessions: List<EducationCourseSession>)
    fun showNoContent()
    fun refresh(showRefreshing: Boolean)
    fun finishRefreshing()
}

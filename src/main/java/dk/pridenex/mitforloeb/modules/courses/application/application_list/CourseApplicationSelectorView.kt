/*
 * Declares the calls the presenter and sync events use to fill the application list and end a
 * refresh.
 */
package dk.pridenex.mitforloeb.modules.courses.application.application_list

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.EducationFamily

interface CourseApplicationSelectorView : MvpView {
    fun showContent(applications: List<EducationFamily>)
    fun refresh(showRefreshing: Boolean)
    fun finishRefreshing()
}

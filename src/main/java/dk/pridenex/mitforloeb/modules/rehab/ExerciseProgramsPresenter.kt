/*
 * Queries the repository for the exercise programs whose cpr matches the current user, and passes
 * them to the view through showContent only while a view is attached, so calls made after detach
 * do nothing.
 */
package dk.pridenex.mitforloeb.modules.rehab

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.model.ExerciseProgram
import dk.pridenex.model.User

class ExerciseProgramsPresenter : MvpBasePresenter<ExerciseProgramsView> () {
    fun loadContent() {
        if (isViewAttached) {
            view?.showContent(this.exercisePrograms())
        }
    }
    private fun exercisePrograms(): List<ExerciseProgram> {
        return RepositoryFactory.getRepository().find(ExerciseProgram::class.java, "cpr = ?", arrayOf(User.getCurrent().currentCpr)) as List<ExerciseProgram>
    }
}

/*
 * The single callback the presenter uses to deliver programs to the fragment.
 */
package dk.pridenex.mitforloeb.modules.rehab

import com.hannesdorfmann.mosby.mvp.MvpView

import dk.pridenex.model.ExerciseProgram

interface ExerciseProgramsView : MvpView{
    fun showContent(exercisePrograms: List<ExerciseProgram>)
}

package dk.pridenex.mitforloeb.modules.health.exercise

import com.hannesdorfmann.mosby.mvp.MvpView

/** MVP View **/
interface ExerciseEntriesView : MvpView {

}

/*
 * Fragment extension properties for the relative-creation layout, each resolving its view by id
 * under requireView on every read.
 */
package kotlinx.android.synthetic.main.relative_create

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import dk.pridenex.mitforloeb.R

// View accessors of layout relative_create, looked up by id.
val Fragment.relative_cpr: EditText get() = requireView().findViewById(R.id.relative_cpr)
val Fragment.relativeGroupTxt: TextView get() = requireView().findViewById(R.id.relativeGroupTxt)
val Fragment.relativeGroupSpinner: Spinner get() = requireView().findViewById(R.id.relativeGroupSpinner)
/**
 * Both controls are declared as Button, so a layout that gives them another view type fails with a
 * cast error where they are read.
 */
val Fragment.imgRelativeDelete: Button get() = requireView().findViewById(R.id.imgRelativeDelete)
val Fragment.imgRelativeDone: Button get() = requireView().findViewById(R.id.imgRelativeDone)

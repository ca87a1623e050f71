/*
 * Extension properties for the detailed blood-pressure layout. Each read looks its view up again
 * by id under requireView, so nothing is cached and a read made before the fragment's view exists
 * throws.
 */
package kotlinx.android.synthetic.main.my_data_fragment_detailed_bloodpressure_measurement

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import dk.pridenex.mitforloeb.R

// View accessors of layout my_data_fragment_detailed_bloodpressure_measurement, looked up by id.
val Fragment.bloodPressureMeasuredAt: TextView get() = requireView().findViewById(R.id.bloodPressureMeasuredAt)
/**
 * Systolic, diastolic and pulse values are each picked from a spinner, not typed into a field.
 */
val Fragment.systolicValueSpinner: Spinner get() = requireView().findViewById(R.id.systolicValueSpinner)
val Fragment.diastolicValueSpinner: Spinner get() = requireView().findViewById(R.id.diastolicValueSpinner)
val Fragment.pulseValueSpinner: Spinner get() = requireView().findViewById(R.id.pulseValueSpinner)
val Fragment.bloodPressureNote: EditText get() = requireView().findViewById(R.id.bloodPressureNote)
/**
 * The filled-by container and its name text are separate views, so the whole container can be
 * shown or hidden apart from the text it holds.
 */
val Fragment.filled_by_container: LinearLayout get() = requireView().findViewById(R.id.filled_by_container)
val Fragment.filled_by_name: TextView get() = requireView().findViewById(R.id.filled_by_name)
val Fragment.myDataSave: Button get() = requireView().findViewById(R.id.myDataSave)
val Fragment.myDataShare: Button get() = requireView().findViewById(R.id.myDataShare)
/**
 * The info card is a CardView, not a TextView, so any text it shows lives in its child views.
 */
val Fragment.my_data_share_info_card: CardView get() = requireView().findViewById(R.id.my_data_share_info_card)

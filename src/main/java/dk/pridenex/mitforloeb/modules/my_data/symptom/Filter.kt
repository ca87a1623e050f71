/*
 * Shows a dialog of symptom checkboxes and keeps the saved symptom filter in step with them.
 * Labels come from GlobalData and are sorted with a Danish collator. Each label is mapped back to
 * its key through the flipped symptom map. Entries in the mandatory filter appear checked and
 * disabled, and the rest start from the saved selected filter. Each toggle rewrites the selected
 * filter at once, so the Ok button only tells the callback to refresh.
 */
package dk.pridenex.mitforloeb.modules.my_data.symptom

import android.content.Context
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import dk.pridenex.mitforloeb.modules.my_data.list.ViewModelCallBack
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.MathUtil
import dk.pridenex.model.GlobalData
import java.text.Collator
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.roundToInt

object Filter {
    val callback: ViewModelCallBack? = null

    fun showFilterDialog(context: Context, callBack: ViewModelCallBack) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setTitle("Filtrer symptomer")

        // Both filters are stored as comma-separated keys; containsKey tolerates whitespace inside
        // stored entries.
        val selectedArray = SharedPreferencesManager.get().getSelectedSymptomFilter().split(",".toRegex())
            .toTypedArray()

        val mandatorySelectedArray = SharedPreferencesManager.get().getMandatorySymptomFilter().split(",".toRegex())
            .toTypedArray()


        val scrollView = ScrollView(builder.context)
        val linearLayout = LinearLayout(builder.context)
        scrollView.addView(linearLayout)
        linearLayout.orientation = LinearLayout.VERTICAL

        val checkBoxes = ArrayList<CheckBox>()
        val symptoms = GlobalData.symptomsFlipped()
        val czechCollator = Collator.getInstance(Locale("da", "DK"))
        // PRIMARY strength makes the sort ignore differences of case and accent between labels.
        czechCollator.setStrength(Collator.PRIMARY)
        val it = GlobalData.symptoms()

        val sortedResult: MutableMap<String?, String> = LinkedHashMap()

        for (id in ArrayList(it.values).sortedWith(czechCollator)) {
            // The map key is the filter key looked up from the label, and the value is the label
            // shown; LinkedHashMap keeps the sorted insertion order.
            sortedResult[symptoms[id]] = id
        }

        for ( (key, value) in sortedResult){
            val isSelected = containsKey(key,selectedArray)
            // The last argument is false for mandatory symptoms, which buildCheckBox then forces
            // checked and disabled.
            val checkBox = buildCheckBox(value,isSelected,builder.context,!containsKey(key,mandatorySelectedArray))
            checkBoxes.add(checkBox)
            checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                applyFilter(checkBoxes,symptoms)
            }
            linearLayout.addView(checkBox)
        }

        builder.setView(
            scrollView,
            MathUtil.dipToPixels(context, 16f).roundToInt(),
            MathUtil.dipToPixels(context, 16f).roundToInt(),
            MathUtil.dipToPixels(context, 16f).roundToInt(),
            0
        )
        // The selection is already saved on every toggle, so this button only notifies the view
        // model before closing.
        builder.setNegativeButton(
            "Ok"
        ) { dialog: DialogInterface, id: Int ->
            callBack.notifyViewModel()
            dialog.dismiss()
        }
        builder.create()
        builder.show()
    }



    private fun buildCheckBox(text:String, checked:Boolean, context:Context, clickable:Boolean):CheckBox{
        val checkBox = CheckBox(context);
        checkBox.setText(text)
        if (clickable) {
            checkBox.setChecked(checked)
        } else {
            checkBox.setChecked(true)
            checkBox.isEnabled = false
        }
        return checkBox
    }

    // Compares ignoring case and any whitespace in the stored filter entries
    private fun containsKey(key:String?, filter: Array<String>):Boolean{
        for (name in filter) {
            if (name.replace("\\s+".toRegex(),"").equals(key,true)){
                return true
            }
        }
        return false
    }

    internal fun applyFilter(checkBoxes:ArrayList<CheckBox>, symptoms:Map<String,String>){
        val builder = StringBuilder()

        for (checkBox in checkBoxes) {
            // Disabled, mandatory boxes are skipped, so only optional choices are written to the
            // selected filter.
            if (checkBox.isChecked && checkBox.isEnabled ){
                builder.append(symptoms[checkBox.text.toString()]).append(",")
            }
        }
        try {
            // For "a,b," the last comma is at index 3, giving "a,b". With nothing checked the
            // builder is empty, lastIndexOf returns -1 and substring throws, so the catch saves
            // the empty string instead.
            val string = builder.toString().substring(0,builder.lastIndexOf(","));
            SharedPreferencesManager.get().setSelectedSymptomFilter(string)
        } catch (e: StringIndexOutOfBoundsException){
            SharedPreferencesManager.get().setSelectedSymptomFilter(builder.toString())
        }

    }
}

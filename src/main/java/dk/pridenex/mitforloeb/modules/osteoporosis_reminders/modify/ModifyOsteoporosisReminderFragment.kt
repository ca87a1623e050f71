/*
 * Lets the user edit osteoporosis reminder settings: the weekdays for exercise reminders and for
 * medicine reminders, a number of days absent, and a date. The fragment follows an MVP split.
 * onViewCreated wires the clicks and asks the presenter to loadContent, and the view-interface
 * show methods write values into the checkboxes and fields. On save, the fragment reads every
 * field, hands the values to the presenter, reloads content, synchronizes OsteoporosisReminder
 * data and shows a confirmation toast. Any options-menu item opens a disclaimer dialog.
 */
package dk.pridenex.mitforloeb.modules.osteoporosis_reminders.modify

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import bridavo.Synchronizer

import androidx.appcompat.app.AlertDialog

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager
import dk.pridenex.mitforloeb.util.AbstractMvpFragment
import dk.pridenex.model.OsteoporosisReminder

class ModifyOsteoporosisReminderFragment : AbstractMvpFragment<ModifyOsteoporosisReminderView, ModifyOsteoporosisReminderPresenter>(), ModifyOsteoporosisReminderView, View.OnClickListener
{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View?
    {
        // activity!! throws if the fragment is not attached to an activity.
        activity!!.setTitle("Påmindelser")

        return inflater.inflate(R.layout.osteoporosis_reminder_fragment_modify_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // The date text and the save button share this fragment as their listener, and onClick
        // tells them apart by view id.
        requireView().findViewById<TextView>(R.id.reminder_date)
                .setOnClickListener(this)

        requireView().findViewById<Button>(R.id.b_save)
                .setOnClickListener(this)

        // The view is already set at this point, so any show call made during loading can use
        // requireView().
        presenter.loadContent(activity!!)

        // Menu
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        super.onCreateOptionsMenu(menu, inflater)
        // Inflates the shared info menu. onOptionsItemSelected answers every item from it with the
        // disclaimer dialog.
        inflater.inflate(R.menu.menu_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // The superclass result is ignored and true is always returned, so an item of any id opens
        // the same dialog.
        super.onOptionsItemSelected(item)

        val dialog = AlertDialog.Builder(activity!!)

        // The stored disclaimer is parsed as HTML, so tags in it render as formatting rather than
        // as text.
        dialog.setMessage(Html.fromHtml(SharedPreferencesManager.get().disclaimer))
        dialog.setNegativeButton("Ok") { dialogInterface, _ -> dialogInterface.dismiss() }
        dialog.create()

        dialog.show()
        return true
    }

    /*------------------------------------------------------------------------------------------------------------------------------------
    MVP methods
    ------------------------------------------------------------------------------------------------------------------------------------ */
    override fun createPresenter(): ModifyOsteoporosisReminderPresenter
    {
        // Returns a new presenter instance on each call.
        return ModifyOsteoporosisReminderPresenter()
    }

    // Index 0 is Monday and index 6 is Sunday. Indices above 6 are ignored, and a short array
    // leaves the remaining boxes unchanged, so an array of 5 sets only Monday to Friday.
    override fun showExerciseDays(days: BooleanArray)
    {
        for ((i, day) in days.withIndex())
        {
            when (i)
            {
                0 -> requireView().findViewById<CheckBox>(R.id.reminder_day_mon_exercise).isChecked = day
                1 -> requireView().findViewById<CheckBox>(R.id.reminder_day_tue_exercise).isChecked = day
                2 -> requireView().findViewById<CheckBox>(R.id.reminder_day_wed_exercise).isChecked = day
                3 -> requireView().findViewById<CheckBox>(R.id.reminder_day_thu_exercise).isChecked = day
                4 -> requireView().findViewById<CheckBox>(R.id.reminder_day_fri_exercise).isChecked = day
                5 -> requireView().findViewById<CheckBox>(R.id.reminder_day_sat_exercise).isChecked = day
                6 -> requireView().findViewById<CheckBox>(R.id.reminder_day_sun_exercise).isChecked = day
            }
        }
    }

    // Uses the same index-to-weekday mapping as showExerciseDays, applied to the medicine row of
    // checkboxes.
    override fun showMedicineDays(days: BooleanArray)
    {
        for ((i, day) in days.withIndex())
        {
            when (i)
            {
                0 -> requireView().findViewById<CheckBox>(R.id.reminder_day_mon_medicine).isChecked = day
                1 -> requireView().findViewById<CheckBox>(R.id.reminder_day_tue_medicine).isChecked = day
                2 -> requireView().findViewById<CheckBox>(R.id.reminder_day_wed_medicine).isChecked = day
                3 -> requireView().findViewById<CheckBox>(R.id.reminder_day_thu_medicine).isChecked = day
                4 -> requireView().findViewById<CheckBox>(R.id.reminder_day_fri_medicine).isChecked = day
                5 -> requireView().findViewById<CheckBox>(R.id.reminder_day_sat_medicine).isChecked = day
                6 -> requireView().findViewById<CheckBox>(R.id.reminder_day_sun_medicine).isChecked = day
            }
        }
    }

    // Shows the text exactly as given, and save() later parses the field back into an Int.
    override fun showDaysAbsent(days: String)
    {
        requireView().findViewById<EditText>(R.id.reminder_days_absent)
            .setText(days)
    }

    override fun populateDescriptionSpinner(types: Array<String>)
    {

    }

    // This is the same view that calls presenter.selectDate() when it is tapped.
    override fun showDate(date: String)
    {
        requireView().findViewById<TextView>(R.id.reminder_date)
                .text = date
    }

    /*------------------------------------------------------------------------------------------------------------------------------------
    UI logic
    ------------------------------------------------------------------------------------------------------------------------------------ */
    override fun onClick(v: View?)
    {
        // Each case compares against an id looked up in the current view. A null view, or a click
        // from any other view, matches no case and does nothing.
        when (v?.id)
        {
            requireView().findViewById<Button>(R.id.b_save).id -> save()
            requireView().findViewById<TextView>(R.id.reminder_date).id -> presenter.selectDate()
        }
    }

    // Parses days absent first, then sends the weekday choices, days absent and date to the
    // presenter in that order, then reloads and synchronizes.
    private fun save()
    {
        val daysAbsent = requireView().findViewById<EditText>(R.id.reminder_days_absent)
        // Blank or whitespace-only input counts as 0. Any other text must be a plain decimal Int,
        // so "3" gives 3 but " 3" or "3d" is rejected. If it is rejected, a message is shown and
        // nothing is saved or synchronized, not even the day choices.
        val daysAbsentNumber: Int = if (daysAbsent.text.toString().isBlank()) 0 else daysAbsent.text.toString().toIntOrNull() ?: run {
            // The message tells the user that the number of days must be a whole number.
            Toast.makeText(activity, "Antal dage skal være et helt tal.", Toast.LENGTH_SHORT).show()
            // This return leaves save() itself from inside run, so none of the later steps
            // execute.
            return
        }

        // These are the same seven exercise checkbox ids, Monday to Sunday, that showExerciseDays
        // writes to.
        val mondayExercise = requireView().findViewById<CheckBox>(R.id.reminder_day_mon_exercise).isChecked
        val tuesdayExercise = requireView().findViewById<CheckBox>(R.id.reminder_day_tue_exercise).isChecked
        val wednesdayExercise = requireView().findViewById<CheckBox>(R.id.reminder_day_wed_exercise).isChecked
        val thursdayExercise = requireView().findViewById<CheckBox>(R.id.reminder_day_thu_exercise).isChecked
        val fridayExercise = requireView().findViewById<CheckBox>(R.id.reminder_day_fri_exercise).isChecked
        val saturdayExercise = requireView().findViewById<CheckBox>(R.id.reminder_day_sat_exercise).isChecked
        val sundayExercise = requireView().findViewById<CheckBox>(R.id.reminder_day_sun_exercise).isChecked

        // These are the seven medicine checkbox ids, in the same Monday-to-Sunday order that
        // showMedicineDays uses.
        val mondayMedicine = requireView().findViewById<CheckBox>(R.id.reminder_day_mon_medicine).isChecked
        val tuesdayMedicine = requireView().findViewById<CheckBox>(R.id.reminder_day_tue_medicine).isChecked
        val wednesdayMedicine = requireView().findViewById<CheckBox>(R.id.reminder_day_wed_medicine).isChecked
        val thursdayMedicine = requireView().findViewById<CheckBox>(R.id.reminder_day_thu_medicine).isChecked
        val fridayMedicine = requireView().findViewById<CheckBox>(R.id.reminder_day_fri_medicine).isChecked
        val saturdayMedicine = requireView().findViewById<CheckBox>(R.id.reminder_day_sat_medicine).isChecked
        val sundayMedicine = requireView().findViewById<CheckBox>(R.id.reminder_day_sun_medicine).isChecked
        // The 14 arguments are positional: seven exercise flags, then seven medicine flags, each
        // group starting with Monday. Swapping any two would store a choice under the wrong day.
        presenter.saveReminder(mondayExercise, tuesdayExercise, wednesdayExercise, thursdayExercise, fridayExercise, saturdayExercise, sundayExercise, mondayMedicine, tuesdayMedicine, wednesdayMedicine, thursdayMedicine, fridayMedicine, saturdayMedicine, sundayMedicine)

        // This value is 0 when the field was blank, as set in the parse step above.
        presenter.saveDaysAbsent(daysAbsentNumber)

        // saveDate receives nothing from this view, and the text in the date field is not read
        // here.
        presenter.saveDate()
        // This runs after all three saves, in the same way as in onViewCreated. activity!! throws
        // if the fragment has been detached by then.
        presenter.loadContent(activity!!)

        //Synchronize
        Synchronizer.getSynchronizer(activity, OsteoporosisReminder::class.java).synchronize()

        //Confirmation of saving
        Toast.makeText(activity, "Dine påmindelser blev opdateret!", Toast.LENGTH_SHORT).show()
    }


}

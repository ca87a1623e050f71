/*
 * Shows a dialog for creating, editing or deleting a food entry on a given date. The user picks a
 * food item from a spinner filled with every stored FoodItem and types a number of portions;
 * calcium and vitamin D totals update as they type. Save either adds the portions to another entry
 * for the same item, user and day, or fills in this dialog's own entry, then marks it dirty and
 * starts a FoodEntry synchronization. Delete stamps deletedAt instead. Both actions close the
 * dialog and notify onFoodEntrySavedListener.
 */
package dk.pridenex.mitforloeb.modules.health.food.modify

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import bridavo.Synchronizer

import androidx.fragment.app.DialogFragment

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.DateTimePicker
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.FoodEntry
import dk.pridenex.model.FoodItem
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

import java.io.Serializable
import java.util.Date

/**
 * The dialog is its own listener for buttons, spinner and the portions field. It must be built
 * through newInstance, because onViewCreated and onClick read the "food_entry" and "date"
 * arguments with `!!`.
 */
class ModifyFoodEntryDialog : DialogFragment(),
        View.OnClickListener,
        DateTimePicker.OnDateTimeSelectedListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher {

    /**
     * Holds the entry passed in, or a fresh FoodEntry when none was given.
     */
    private var foodEntry: FoodEntry? = null
    var onFoodEntrySavedListener: OnFoodEntrySavedListener? = null
    /**
     * Its order matches the spinner adapter's positions, so onItemSelected can index it directly
     * with the selected position.
     */
    private var foodItems: MutableList<FoodItem>? = null
    var selectedDate: Date? = null
    /**
     * Stays null until a stored entry is looked up by title or the spinner reports a selection.
     * The save path and onTextChanged dereference it with `!!`.
     */
    private var currFoodItem: FoodItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.health_dialog_modify_food, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delete button is only shown and wired up when an existing entry was passed in.
        if (arguments!!.getSerializable("food_entry") == null) {
            foodEntry = FoodEntry()
        } else {
            requireView().findViewById<Button>(R.id.delete_food).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.delete_food).setOnClickListener(this@ModifyFoodEntryDialog)

            foodEntry = arguments!!.getSerializable("food_entry") as FoodEntry
            currFoodItem = SugarRecord.find(FoodItem::class.java, "title = ?", foodEntry?.title).first()
            // Fills in the per-portion labels before the spinner exists, so an edited entry shows
            // its item's values straight away.
            updateView()
            requireView().findViewById<EditText>(R.id.num_of_portions).setText("${this.foodEntry?.amount}")
        }
        requireView().findViewById<Button>(R.id.save_food).setOnClickListener(this@ModifyFoodEntryDialog)

        requireView().findViewById<EditText>(R.id.num_of_portions).addTextChangedListener(this)
        initSpinner()
    }

    private fun initSpinner() {
        foodItems = SugarRecord.listAll(FoodItem::class.java).toMutableList()
        var itemNames = foodItems!!.map { foodItem ->
            foodItem.title
        }


        val dataAdapter = ArrayAdapter<String>(activity!!, R.layout.spinner_item, itemNames)

        requireView().findViewById<Spinner>(R.id.food_items_spinner).adapter = dataAdapter
        requireView().findViewById<Spinner>(R.id.food_items_spinner).onItemSelectedListener = this

        // Only pre-selects a spinner row when the entry has a non-empty title. The spinner then
        // reports that row through onItemSelected, which sets currFoodItem.
        if (this.foodEntry?.title != "" && this.foodEntry?.title != null) {
            requireView().findViewById<Spinner>(R.id.food_items_spinner).setSelection(itemNames.indexOf(this.foodEntry!!.title))
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == requireView().findViewById<Button>(R.id.save_food).id) {
            foodEntry?.title = currFoodItem!!.title
            foodEntry?.foodItemId = currFoodItem!!.serverId

            // Other, undeleted entries for the same food item and user on the selected day are merged
            var sameEntries = SugarRecord.find(FoodEntry::class.java, "food_item_id = ? AND cpr = ?", currFoodItem?.serverId.toString(), User.current.currentCpr)
                    .mapNotNull { foodEntry ->
                        var date = (arguments!!.getSerializable("date") as Date)
                        if (foodEntry.deletedAt == null && foodEntry.id != this@ModifyFoodEntryDialog.foodEntry?.id && DateUtil.formatDate(date) == DateUtil.formatDate(foodEntry.createdAt)) {
                            return@mapNotNull foodEntry
                        }
                        return@mapNotNull null
                    }

            // Stays null for an empty or non-numeric field. Nothing is then changed, but the
            // dialog still synchronizes, dismisses and notifies.
            val portions = requireView().findViewById<EditText>(R.id.num_of_portions).text.toString().toDoubleOrNull()
            // Only the first matching entry is updated, and this dialog's own entry is left as it
            // was. For example, an existing amount of 2 plus 1.5 portions of an item with 120 mg
            // calcium becomes amount 3.5, with 180 mg added to its calcium.
            if (sameEntries.any()) {
                val firstSameEntry = sameEntries.first()
                if (portions != null) {
                    firstSameEntry.amount += portions
                    firstSameEntry.calcium += (currFoodItem!!.calcium * portions)
                    firstSameEntry.dVitamin += (currFoodItem!!.dVitamin * portions)
                    firstSameEntry.makeDirty()
                }
            } else {
                // With the portions empty or not a number nothing is saved.
                if (portions != null) {
                    foodEntry?.amount = portions
                    foodEntry?.cpr = User.current.currentCpr
                    foodEntry?.calcium = (currFoodItem!!.calcium * portions)
                    foodEntry?.dVitamin = (currFoodItem!!.dVitamin * portions)
                    // The entry's date comes from the "date" argument, not from the time of
                    // saving.
                    foodEntry?.createdAt = (arguments!!.getSerializable("date") as Date)
                    foodEntry?.makeDirty()
                }
            }

            Synchronizer.getSynchronizer(activity as Context, FoodEntry::class.java).synchronize()
        }

        // Deletion is soft: the entry keeps its row and is only stamped and marked dirty.
        if (v?.id == requireView().findViewById<Button>(R.id.delete_food).id) {
            foodEntry?.deletedAt = Date()
            foodEntry?.makeDirty()
        }

        // Runs after either button, so the listener's onSave is called for a delete as well as a
        // save.
        dismiss()
        onFoodEntrySavedListener?.onSave()
    }

    override fun onNothingSelected(p0: AdapterView<*>?) = Unit

    override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
        currFoodItem = foodItems!![pos]
        updateView()
    }

    /**
     * Per-portion labels always update. The totals stay unchanged while the portions field cannot
     * be parsed as a number.
     */
    private fun updateView() {
        requireView().findViewById<TextView>(R.id.portion_size).text = "${currFoodItem?.portionSize}${currFoodItem?.portionUnit}"
        requireView().findViewById<TextView>(R.id.calcium_per_portion).text = "${currFoodItem?.calcium}mg"
        requireView().findViewById<TextView>(R.id.d_vitamin_per_portion).text = "${currFoodItem?.dVitamin}µg"
        try {
            requireView().findViewById<TextView>(R.id.calcium).text = "${currFoodItem!!.calcium * requireView().findViewById<EditText>(R.id.num_of_portions).text.toString().toDouble()}mg"
            requireView().findViewById<TextView>(R.id.d_vitamin).text = "${currFoodItem!!.dVitamin * requireView().findViewById<EditText>(R.id.num_of_portions).text.toString().toDouble()}µg"
        } catch (e: NumberFormatException) {
            // Not ready yet
        }
    }

    override fun onDateTimeSelected(selectedDate: Date) = Unit

    override fun afterTextChanged(p0: Editable?) = Unit
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
    /**
     * Recomputes the totals on each keystroke. It returns early for text such as "." that is not
     * yet a number.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        if (text != null && text.isNotEmpty()) {
            val portions = text.toString().toDoubleOrNull() ?: return
            requireView().findViewById<TextView>(R.id.calcium).text = "${currFoodItem!!.calcium * portions}mg"
            requireView().findViewById<TextView>(R.id.d_vitamin).text = "${currFoodItem!!.dVitamin * portions}µg"
        }
    }

    companion object {
        /**
         * Stores the optional entry and the date as the arguments that onViewCreated and onClick
         * later read back by key.
         */
        fun newInstance(foodEntry: Serializable? = null, selectedDate: Date): ModifyFoodEntryDialog {
            return ModifyFoodEntryDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("food_entry", foodEntry)
                    putSerializable("date", selectedDate)
                }
            }
        }
    }
}

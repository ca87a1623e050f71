/*
 * Binds Employee entries to grid cells that show an optional photo, a title and a name, with
 * emphasized employees in bold. Items arrive only one at a time through addItem, which skips
 * duplicates and refreshes the whole grid. Each bind reads the entry at its position and resets
 * all view state, since holders are reused.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_information

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.contact.domain.Employee

/**
 * This adapter is for showing employees as contacts in a grid
 */
class ContactGridAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater
    private var list: ArrayList<Employee> = ArrayList()

    init {
        inflater = LayoutInflater.from(context)

    }

    fun addItem(item: Employee) {
        // Duplicates are judged by contains, that is by Employee equality. Every accepted item
        // redraws all cells, not just the new one.
        if (!list.contains(item)) {
            list.add(item)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds an EmployeeViewHolder.
        val employeeHolder = holder as EmployeeViewHolder
        try {
            val imgFile = list[position].imageFile
            val bitmap = BitmapFactory.decodeFile(imgFile.path)
            employeeHolder.image.setImageBitmap(bitmap)
            employeeHolder.image.visibility = ImageView.VISIBLE
        } catch (e: Exception) {
            employeeHolder.image.visibility = ImageView.GONE
        }

        employeeHolder.tvTitle.text = list[position].title
        employeeHolder.tvName.text = list[position].name

        // Both branches set a typeface because a recycled holder may still be bold from an earlier
        // emphasized employee.
        if (list[position].isEmphasize) {
            employeeHolder.tvTitle.setTypeface(null, Typeface.BOLD)
            employeeHolder.tvName.setTypeface(null, Typeface.BOLD)
        } else {
            employeeHolder.tvTitle.setTypeface(null, Typeface.NORMAL)
            employeeHolder.tvName.setTypeface(null, Typeface.NORMAL)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.contact_row_employee, parent, false)
        return EmployeeViewHolder(view)
    }

    private inner class EmployeeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById<TextView>(R.id.employee_title)
        val tvName: TextView = view.findViewById<TextView>(R.id.employee_name)
        val image: ImageView = view.findViewById<ImageView>(R.id.employee_image)
    }
}

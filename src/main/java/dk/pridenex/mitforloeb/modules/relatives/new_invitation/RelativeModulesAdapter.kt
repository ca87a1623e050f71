/*
 * Lists relative modules as rows with a title, an on/off switch and an info button. Switch changes
 * are written straight back to the RelativeModule objects in the list given to the constructor, so
 * the caller reads the user's choices from that same list. The info button opens a dialog with the
 * module's description, looked up by its id.
 */
package dk.pridenex.mitforloeb.modules.relatives.new_invitation

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.modules.relatives.RelativeModule
import dk.pridenex.model.RelativeInvitation

class RelativeModulesAdapter(val modules: ArrayList<RelativeModule>) : RecyclerView.Adapter<RelativeModulesAdapter.ViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder and used later for info dialogs, so it is set
     * before any row can be clicked.
     */
    private var context: Context? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txt_module_title)
        val switch: Switch = view.findViewById(R.id.switch_module_selected)
        val moduleInfo: ImageView = view.findViewById(R.id.bttn_module_info)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.relatives_modules_select_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return modules.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = modules[position]

        holder.title.text = item.title
        holder.switch.isChecked = item.enabled
        holder.switch.setOnCheckedChangeListener { _, isChecked -> item.enabled = isChecked }

        // Each bind captures the current row's item, so the dialog shows the module for that row.
        holder.moduleInfo.setOnClickListener { showModuleInfoDialog(item) }
    }

    private fun showModuleInfoDialog(module: RelativeModule) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(module.title)
        builder.setMessage(RelativeInvitation.moduleDescription(module.moduleId))
        builder.setPositiveButton("OK") { di, _ -> di.dismiss() }

        val dialog = builder.create()
        dialog.show()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

}

/*
 * Shows the current user's due date and pregnancy week from locally stored EstimatedDateOfDelivery
 * records, filtered by the user's current CPR and patient group. When no record matches, the
 * layout's own text is left unchanged.
 */
package dk.pridenex.mitforloeb.modules.estimated_date_of_delivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.util.AbstractFragment
import dk.pridenex.mitforloeb.util.DateUtil
import dk.pridenex.model.EstimatedDateOfDelivery
import dk.pridenex.model.User
import dk.pridenex.sugarcipherlib.SugarRecord

class EstimatedDateOfDeliveryFragment : AbstractFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.estimated_date_of_delivery_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity!!.title = "Terminsdato"
        super.onViewCreated(view, savedInstanceState)
        val usr = User.getCurrent()
        // If currentPatientGroup is null, Kotlin's toString on the null id gives the text "null",
        // and that text is compared against patient_group_id.
        val arr = SugarRecord.find(
            EstimatedDateOfDelivery::class.java, "cpr = ? AND patient_group_id = ?", usr.currentCpr
            , usr.currentPatientGroup?.id.toString())

        if(arr.any()){
            // Runs the same query a second time and shows the last record in that list; if records
            // A and then B are returned, B is displayed.
            val last = SugarRecord.find(EstimatedDateOfDelivery::class.java, "cpr = ? AND patient_group_id = ?", User.getCurrent().currentCpr
                , usr.currentPatientGroup?.id.toString()).last()
            view.findViewById<TextView>(R.id.at_week).text = last.atWeek()
            view.findViewById<TextView>(R.id.due_date).text = DateUtil.formatDate(last.deliveryEstimatedAt)

        }
    }
}

/*
 * Loads every PatientRelation with the current user's own cpr first and the rest by group name,
 * keeps one row per cpr and group pair, and passes the list to the view if it is attached.
 */
package dk.pridenex.mitforloeb.modules.patient_relations

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import dk.pridenex.mitforloeb.persistence.repository.RepositoryFactory
import dk.pridenex.model.PatientRelation
import dk.pridenex.model.User

class PatientRelationsPresenter : MvpBasePresenter<PatientRelationsView>() {

    fun loadContent() {


        // the current user's own relations are sorted first
        val cpr = User.getCurrent().cpr?.replace("'", "''")
        // Single quotes in cpr are doubled above so the value stays inside the quoted literal of
        // this ORDER BY.
        val patientRelations = RepositoryFactory.getRepository().find(
            PatientRelation::class.java,
            "", emptyArray<String>(),
            "CASE WHEN cpr = '$cpr' THEN 0 ELSE 1 END, PATIENT_GROUP_NAME ASC"
        ) as List<PatientRelation>
        val uniques = HashSet<Pair<String?, Long>>()
        val unique = ArrayList<PatientRelation>()

        for (row in patientRelations) {
            // add returns false on a repeat, so rows (A,5),(A,5),(B,5) keep the first (A,5) and
            // (B,5) in sorted order.
            if (uniques.add(Pair(row.cpr, row.patientGroupId))) {
                unique.add(row)
            }
        }


            if (isViewAttached) {
                view?.showContent(unique)
            }

    }
}

/*
 * Empty MVP view contract binding MedicineEntriesFragment to MedicineEntriesPresenter.
 */
package dk.pridenex.mitforloeb.modules.health.medicine

import com.hannesdorfmann.mosby.mvp.MvpView

interface MedicineEntriesView : MvpView {

}

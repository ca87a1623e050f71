/*
 * MVP view interface for the account screen; it adds no methods.
 */
package dk.pridenex.mitforloeb.modules.account

import com.hannesdorfmann.mosby.mvp.MvpView

interface AccountView : MvpView {
}

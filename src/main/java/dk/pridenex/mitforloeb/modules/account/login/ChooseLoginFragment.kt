/*
 * Offers two login methods and swaps in the matching login fragment when the user taps one. The
 * fragment itself is the click listener for both buttons. onClick tells them apart by comparing
 * the clicked view with each button looked up again in the fragment's view. Both transactions go
 * through FragmentController with the same "LogInFragment" tag, and the title is set on the shared
 * toolbar when one exists.
 */
package dk.pridenex.mitforloeb.modules.account.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import dk.pridenex.mitforloeb.MainActivity
import dk.pridenex.mitforloeb.R
import dk.pridenex.mitforloeb.controllers.FragmentController
import dk.pridenex.mitforloeb.util.AbstractFragment

import java.io.Serializable

class ChooseLoginFragment: AbstractFragment(), View.OnClickListener, Serializable {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater
            .inflate(R.layout.account_fragment_choose_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the activity has no toolbar, the safe call skips setting the title.
        MainActivity.getToolbar()?.setTitle("Log Ind")

        requireView().findViewById<Button>(R.id.btnLoginNemid)!!.setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnLoginActicationCode)!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == requireView().findViewById<Button>(R.id.btnLoginNemid)) {
            FragmentController.get().transactFragments(activity, LoginNemFragment(), "LogInFragment")
        } else if (v == requireView().findViewById<Button>(R.id.btnLoginActicationCode)) {
            FragmentController.get().transactFragments(activity, LoginActivationCodeFragment(), "LogInFragment")
        }

    }
}

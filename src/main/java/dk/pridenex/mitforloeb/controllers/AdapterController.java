/*
 * Holds app-wide selection state in one lazily created instance: the chosen hospital and
 * department, each as a list index and a title, plus helpers that set the user's patient group and
 * send the main activity back home. Indexes start at -1 and titles at null, meaning nothing is
 * chosen yet, and only the setters change them. Both home methods refresh the navigation drawer
 * first and then need a MainActivity context.
 */
package dk.pridenex.mitforloeb.controllers;

import android.content.Context;

import dk.pridenex.mitforloeb.MainActivity;
import dk.pridenex.mitforloeb.modules.patient_group.domain.MenuItem;
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment;
import dk.pridenex.mitforloeb.persistence.shared_preferences.SharedPreferencesManager;
import dk.pridenex.model.PatientGroup;
import dk.pridenex.model.User;

import java.util.List;

public class AdapterController {
    private static AdapterController adapterController;

    private int currentHospitalIndex = -1;
    private int currentDepartmentIndex = -1;
    private String currentSelectedHospitalTitle = null;
    private String currentSelectedDepartmentTitle = null;

    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AdapterController get() {
        if (adapterController == null)
            adapterController = new AdapterController();

        return adapterController;
    }

    /**
     * The preferences manager is fetched once, so it must already be usable when get() is first
     * called.
     */
    private AdapterController() {
        sharedPreferencesManager = SharedPreferencesManager.Companion.get();
    }

    /**
     * patientGroup must not be null, since its name is read first; the group is set on the user
     * before the version code reset, which uses the code the user reports after that change.
     */
    public void setCurrentPatientGroup(PatientGroup patientGroup)
    {
        User currentUser = User.Factory.getCurrent();
        currentUser.setCurrentPatientGroupTitle(patientGroup.getName());
        currentUser.setCurrentPatientGroup(patientGroup);

        // Only save when the current CPR is the user's own
        if(currentUser.getCpr().equals(currentUser.getCurrentCpr()))
            currentUser.save();
        // Reset the knowledge base version code for the newly selected patient group
        sharedPreferencesManager.setKnowledgeBaseVersionCode(currentUser.getCurrentPatientGroupCode(), "0");
    }


    /**
     * The drawer is refreshed even if the cast then fails; a context that is not a MainActivity
     * only prints the ClassCastException, and no navigation happens.
     */
    public void displayHomeFragment(boolean updateDrawer, Context context) {
        NavigationDrawerFragment.updateDrawer();
        try {
            ((MainActivity) context).goToHome(updateDrawer);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes home without a drawer update, then opens the item at drawerItemIndex from items; if the
     * context is not a MainActivity the first cast throws and neither step runs.
     */
    public void displayHomeFragmentAndSelectMenuItem(List<MenuItem> items, int drawerItemIndex, Context context) {
        NavigationDrawerFragment.updateDrawer();
        try {
            ((MainActivity) context).goToHome(false);
            ((MainActivity) context).displayView(drawerItemIndex,items);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public int getCurrentHospitalIndex() {
        return currentHospitalIndex;
    }

    public void setCurrentHospitalIndex(int currentHospitalIndex) {
        this.currentHospitalIndex = currentHospitalIndex;
    }

    public int getCurrentDepartmentIndex() {
        return currentDepartmentIndex;
    }

    public void setCurrentDepartmentIndex(int currentDepartmentIndex) {
        this.currentDepartmentIndex = currentDepartmentIndex;
    }

    public String getCurrentSelectedHospitalTitle() {
        return currentSelectedHospitalTitle;
    }

    public void setCurrentSelectedHospitalTitle(String currentSelectedHospitalTitle) {
        this.currentSelectedHospitalTitle = currentSelectedHospitalTitle;
    }

    public String getCurrentSelectedDepartmentTitle() {
        return currentSelectedDepartmentTitle;
    }

    public void setCurrentSelectedDepartmentTitle(String currentSelectedDepartmentTitle) {
        this.currentSelectedDepartmentTitle = currentSelectedDepartmentTitle;
    }
}

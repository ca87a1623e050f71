/*
 * Runs the navigation drawer: its menu list, course button, header texts and version label. The
 * drawer layout, toggle, adapter, context and inflated view are kept in static fields, so static
 * helpers can update, open, close or lock the drawer without a fragment reference. onCreateView
 * must run before updateDrawer, which reads the stored view, context and adapter. setUp must run
 * before the open, close and lock helpers and the click handlers, which all use the drawer layout
 * and container view it stores. Menu rows come from the current user's patient group and reach the
 * adapter through updateDrawer.
 */
package dk.pridenex.mitforloeb.navigationdrawer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.MainActivity;
import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.adapters.MenuItemAdapter;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener;
import dk.pridenex.mitforloeb.modules.patient_group.HospitalSelectorFragment;
import dk.pridenex.mitforloeb.modules.patient_group.domain.MenuItem;
import dk.pridenex.mitforloeb.util.AbstractFragment;
import dk.pridenex.model.PatientGroup;
import dk.pridenex.model.User;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerFragment extends AbstractFragment {

    /**
     * Static fields are shared by every instance, so the last onCreateView or setUp call decides
     * what the static helpers use.
     */
    private static View containerView;
    private static FragmentDrawerListener drawerListener;
    private static DrawerLayout mDrawerLayout;
    private static ActionBarDrawerToggle mDrawerToggle;
    private static MenuItemAdapter adapter;
    private static Context context;
    /**
     * Null until updateDrawer finds a patient group; getMenuItems turns null into an empty list.
     */
    public static List<MenuItem> menuItems;
    private static View view;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a static field so updateDrawer can find the header views later.
        view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.nav_drawer_list);
        context = getActivity();


        // Sets up the change course to Hospital Selector Fragment.
        ImageView selectCourseBtn = view.findViewById(R.id.nav_drawer_select_course);
        selectCourseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment hospitalSelector = new HospitalSelectorFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added to the back stack so Back returns to the previous screen.
                transaction.replace(R.id.container_body, hospitalSelector).addToBackStack("hospital_selector");
                transaction.commit();

                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Vælg Hospital");

                // Uses the drawer stored by setUp.
                mDrawerLayout.closeDrawer(containerView);


            }
        });

        adapter = new MenuItemAdapter(context);
        recyclerView.setAdapter(adapter);



        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A tap forwards the view and adapter position to the registered drawer listener, which
        // setDrawerListener must have set; long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(view, position);
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));


        // Builds with an odd last version digit are marked as test builds
        TextView tvAppVersion = view.findViewById(R.id.tvAppVersion);
        // Reads the last character of the version name as a digit, so "2.4.4" shows "v2.4.4" and
        // "2.4.3" shows "v2.4.3 (test)". A final non-digit makes parseInt throw
        // NumberFormatException.
        if(Integer.parseInt(getVersionName().substring(getVersionName().length() - 1)) % 2 == 0){
            tvAppVersion.setText("v" + getVersionName());
        } else {
            tvAppVersion.setText("v" + getVersionName() + " (test)");
        }
        return view;
    }


    /**
     * Implemented by the host to react to a tapped menu row by its position.
     */
    public static interface FragmentDrawerListener {

        public void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {

        NavigationDrawerFragment.drawerListener = listener;
    }


    /**
     * fragmentId names the activity view that holds this fragment; that view is what the open and
     * close helpers move.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {

        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                // Asks the activity to prepare its options menu again each time the drawer
                // finishes opening or closing.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar from alpha 1 when closed to 0.5 when fully open; half open
                // gives 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };


        // Registers the toggle so it receives the drawer's open, close and slide events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Posted so the indicator syncs after layout, once the drawer's open or closed state is
        // known.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }


    /** Updates the drawer header and menu for the current user and patient group. */
    public static void updateDrawer(){

        MainActivity.Companion.getInstance().updateHeader();

        TextView tvHospitalTitle    = view.findViewById(R.id.hospital_title);
        TextView tvPatientName      = view.findViewById(R.id.nav_drawer_patient_name);
        TextView tvGroupName        = view.findViewById(R.id.nav_drawer_active_course);



        User user = User.Factory.getCurrent();

        // Without a patient group the hospital, course and menu texts stay as they were and only a
        // log line is written.
        PatientGroup patientGroup = user.getCurrentPatientGroup();

        if(patientGroup != null){

            tvHospitalTitle.setText(patientGroup.getHospital());
            // Shows the department and the group name on two lines.
            tvGroupName.setText(patientGroup.getDepartment() + "\n" + patientGroup.getName());

            // The menu is built from the group id and the login state, then pushed to the adapter.
            menuItems = patientGroup.getMenu(context, patientGroup.getId().toString(), user.isLoggedIn());
            adapter.setItems(menuItems);

        } else {
            Log.d("UpdateDrawer","Patient Group null");
        }


        //Show patient name only if patient is logged in (updateHeader has written it)
        if(User.Factory.getCurrent().isLoggedIn()){
            tvPatientName.setClickable(false);
            MainActivity.Companion.getInstance().setupBottomNav();
        } else {
            tvPatientName.setText("Du er ikke logget ind...");
            tvPatientName.setClickable(true);
            // Replaces any earlier listener; a tap sets the toolbar title, opens the activity's
            // login fragment and closes the drawer.
            tvPatientName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MainActivity.Companion.getToolbar().setTitle("Log Ind");

                    Fragment loginFragment = MainActivity.Companion.getInstance().loginFragmentType();
                    // context holds getActivity(), which is a FragmentActivity, so the cast holds.
                    FragmentController.get().transactFragments((FragmentActivity)context, loginFragment, "login_fragment");

                closeDrawer();
                }
            });
        }


    }

    /**
     * Callers get an empty list rather than null before updateDrawer has built a menu.
     */
    public static List<MenuItem> getMenuItems(){

        if(menuItems == null){
            menuItems = Collections.emptyList();
        }

        return menuItems;

    }

    private String getVersionName() {
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 request only the basic package information, which includes versionName.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }


    public static void openDrawer() {

        mDrawerLayout.openDrawer(containerView);

    }

    public static void closeDrawer() {

        mDrawerLayout.closeDrawer(containerView);

    }

    /**
     * Locks the drawer closed and hides the toggle's drawer indicator until unlockDrawer.
     */
    public static void lockDrawer(){

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(false);

    }

    public static void unlockDrawer(){

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(true);


    }

    /**
     * Returns true only when the left drawer is locked closed; before setUp stores a drawer
     * layout, the NullPointerException is caught and false is returned.
     */
    public static boolean isDrawerLocked(){

        try{
            if(mDrawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED){
                return true;
            }
        } catch (NullPointerException e){
            return false;
        }
        return false;

    }


}

/*
 * Shows the knowledge base as a list of pathways for the current patient group and the file named
 * by FragmentController, each row holding its own list of categories. If building that list throws
 * a NullPointerException, an error dialog is shown instead, and its button returns to the home
 * fragment. On resume the activity title is set to the knowledge base title.
 */
package dk.pridenex.mitforloeb.modules.knowledgebase.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.MainActivity;
import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Pathway;
import dk.pridenex.mitforloeb.util.AbstractFragment;
import dk.pridenex.model.User;

import java.util.List;

/**
 * A fragment listing the knowledge base pathways and their categories.
 */
public class CategorySelectorFragment extends AbstractFragment {

    /**
     * Both are read in onCreateView before listCategories uses them.
     */
    private String filename, currentPatientGroupCode;
    private RecyclerView pathwayRecyclerView;

    public static CategorySelectorFragment newInstance() {
        return new CategorySelectorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.knowledgebase_fragment_category_selector, container, false);
        filename = FragmentController.get().getCurrentKnowledgeBaseFilename();
        currentPatientGroupCode = User.Factory.getCurrent().getCurrentPatientGroupCode();

        pathwayRecyclerView = view.findViewById(R.id.pathway_list);

        // A NullPointerException from loading pathways or categories, including one inside
        // PathwayAdapter's constructor, lands here. The view is still returned, with the
        // RecyclerView left without an adapter.
        try {
            listCategories();
        } catch (NullPointerException e) {
            showNoFileFoundDialog();
        }

        return view;
    }

    private void listCategories() throws NullPointerException {
        Pathway pathwayHelper = new Pathway();
        List<Pathway> pathwayList = pathwayHelper.getKnowledgeBasePathways(currentPatientGroupCode, filename);

        // PathwayAdapter loads every pathway's categories in its constructor, so load failures
        // surface during this call rather than while scrolling.
        pathwayRecyclerView.setAdapter(new PathwayAdapter(getActivity(), pathwayList, currentPatientGroupCode, filename));
        pathwayRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void showNoFileFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Fejl");
        builder.setMessage("Det var ikke muligt at indl\u00e6se vidensbasen. Har du internetforbindlese?");

        builder.setPositiveButton("Skjul", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After dismissing, the user is sent to the home fragment, since this screen has
                // nothing to list.
                FragmentController.get().displayHomeFragment(getActivity(), true);
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The catch keeps a null from getActivity() from ending onResume with an exception; it
        // only prints the stack trace.
        try {
            getActivity().setTitle(MainActivity.Companion.getKnowledgeBaseTitle());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

}

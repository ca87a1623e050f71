package dk.pridenex.mitforloeb.modules.knowledgebase.article;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.controllers.FragmentController;
import dk.pridenex.mitforloeb.listeners.RecyclerTouchListener;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Article;
import dk.pridenex.mitforloeb.persistence.json.JSONParser;
import dk.pridenex.mitforloeb.util.AbstractFragment;
import dk.pridenex.mitforloeb.util.FileUtil;
import dk.pridenex.model.User;

import java.util.List;

/**
 * Fragment that lists the articles of a category
 * and opens the chosen article, either as a pdf
 * or in an ArticleFragment.
 */

public class ArticleSelectorFragment extends AbstractFragment {

    private JSONParser jsonParser;
    private List<Article> articles;

    private RecyclerView articleRecyclerView;
    private String currentPatientGroupCode, filename;
    private int categoryIndex, pathwayIndex;
    private boolean singleArticleOpened;

    /**
     * The keys must match the ones read in onCreateView. Note that pathwayIndex comes before
     * categoryIndex in the parameter list.
     */
    public static Fragment newInstance(String filename, int pathwayIndex, int categoryIndex) {
        Bundle args = new Bundle();
        args.putString("filename", filename);
        args.putInt("categoryindex", categoryIndex);
        args.putInt("pathwayindex", pathwayIndex);
        ArticleSelectorFragment fragment = new ArticleSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.knowledgebase_fragment_article_selector, container, false);

        Bundle constructor = getArguments();
        // The patient group code comes from the current user each time the view is created, not
        // from the arguments.
        currentPatientGroupCode = User.Factory.getCurrent().getCurrentPatientGroupCode();
        jsonParser = JSONParser.get();
        // Assumes arguments are set, which only newInstance does.
        filename = constructor.getString("filename");
        categoryIndex = constructor.getInt("categoryindex");
        pathwayIndex = constructor.getInt("pathwayindex");

        articleRecyclerView = view.findViewById(R.id.article_list);
        listArticles(categoryIndex);

        return view;
    }

    /**
     * Finds a list of Articles for the specific category
     * and initiates a RecyclerView Adapter
     *
     * @param categoryIndex index of the category whose articles are listed
     */
    private void listArticles(int categoryIndex) {
        Article helper = new Article();
        articles = helper.getArticles(pathwayIndex, currentPatientGroupCode, filename, categoryIndex);

        // If there is only one article, go straight to displayView the first time
        if (articles.size() == 1 && !singleArticleOpened) {
            singleArticleOpened = true;
            // This runs while the view is still being created. The RecyclerView gets no adapter on
            // this path, because the article replaces this fragment right away.
            displayView(0, articles.get(0).getTitle(), true);
        } else {
            articleRecyclerView.setAdapter(new ArticleAdapter(getActivity(), articles));
            articleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            articleRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), articleRecyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The touch position is used as an index into articles, which has the same
                    // order as the adapter rows.
                    displayView(position, articles.get(position).getTitle(), true);
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
        }
    }

    /**
     * Depending on the display type of the Article
     * a new Fragment will be initialized
     * and displayed. If the Article is a pdf article,
     * the pdf is opened instead.
     *
     * @param position index of the article in the category
     * @param title title shown for the article
     * @param initializeNewFragment whether the transaction is added to the back stack
     */
    private void displayView(int position, String title, boolean initializeNewFragment) {

        jsonParser = JSONParser.get();
        Article article = new Article();
        String decisionQuery[];
        String type, id;
        Fragment fragment = null;

        // Expects a two-element array holding the type and then the id of the article at this
        // position in the given pathway and category.
        decisionQuery = article.getArticleTypeAndID(filename, pathwayIndex, categoryIndex, position);

        type = decisionQuery[0];
        id = decisionQuery[1];

        if (type.equalsIgnoreCase("pdf_article")) {
            // PDF articles open through FileUtil from the patient group's files. No fragment
            // transaction runs and the title stays unchanged.
            FileUtil.openPDF(getActivity(), currentPatientGroupCode, id, true);
        } else {
            fragment = initializeNewFragment ? ArticleFragment.Companion.newInstance(filename, pathwayIndex, categoryIndex, position, false) : ArticleFragment.Companion.newInstance(filename, pathwayIndex, categoryIndex, position, false);
            getActivity().setTitle(title);

            if (fragment != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // When true, the selector stays on the back stack under "articleselector", so Back
                // returns here. When false, the top back stack entry is popped, so the article
                // takes its place instead of stacking on top.
                if (initializeNewFragment) {
                    fragmentTransaction.addToBackStack("articleselector");
                } else {
                    fragmentManager.popBackStack();
                }

                fragmentTransaction.replace(R.id.container_body, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the category title whenever this fragment is shown again, for example after Back
        // from an article whose title was set in displayView.
        getActivity().setTitle(FragmentController.get().getCurrentCategoryTitle());
    }
}

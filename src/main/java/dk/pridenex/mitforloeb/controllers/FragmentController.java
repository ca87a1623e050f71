/*
 * Switches what the main activity's container_body shows, choosing among knowledge base, article
 * and hospital selector screens from the counts of pathways, categories and articles that the
 * domain classes load for the current user's patient group. One lazily created instance keeps the
 * current category title and knowledge base filename, and setCurrentKnowledgeBaseFilename must be
 * called before displayKnowledgeBaseFragment reads it. Most display methods build a fragment, set
 * the toolbar title through MainActivity and hand the fragment to transactFragments, which
 * replaces the container and adds a back stack entry only when given a tag. The display methods
 * cast the given Context to FragmentActivity or MainActivity, so it must be one.
 */
package dk.pridenex.mitforloeb.controllers;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dk.pridenex.mitforloeb.MainActivity;
import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.modules.knowledgebase.article.ArticleFragment;
import dk.pridenex.mitforloeb.modules.knowledgebase.article.ArticleSelectorFragment;
import dk.pridenex.mitforloeb.modules.knowledgebase.category.CategorySelectorFragment;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Article;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Category;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Pathway;
import dk.pridenex.mitforloeb.modules.patient_group.HospitalSelectorFragment;
import dk.pridenex.mitforloeb.persistence.json.JSONParser;
import dk.pridenex.mitforloeb.util.FileUtil;
import dk.pridenex.model.MandatoryArticle;
import dk.pridenex.model.User;

import java.lang.ref.WeakReference;
import java.util.List;

public class FragmentController {
    private static FragmentController fragmentController;

    /**
     * Set only when the multi-article selector is shown, so it keeps the last such category title
     * even after a single article is opened.
     */
    private String currentCategoryTitle;
    /**
     * Null until a caller sets it; displayKnowledgeBaseFragment passes it on as the file to load
     * pathways and categories from.
     */
    private String currentKnowledgeBaseFilename;

    public static FragmentController get() {
        if (fragmentController == null)
            fragmentController = new FragmentController();

        return fragmentController;
    }

    private FragmentController() {

    }

    /**
     * Returns the name of the top back stack entry, or null if anything fails; with an empty back
     * stack the index is -1, getBackStackEntryAt throws, and the error is logged before null is
     * returned.
     */
    public String getLastFragmentTag(FragmentActivity context) {
        String fragmentTag = null;

        try {
            FragmentManager fragmentManager = context.getSupportFragmentManager();
            FragmentManager.BackStackEntry lastEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            fragmentTag = lastEntry.getName();
        } catch (Exception e) {
            Log.e(FragmentController.class.getSimpleName(), e.getLocalizedMessage());
        }
        return fragmentTag;
    }

    private void setToolbarTitle(String title) {
        MainActivity.Companion.getToolbar().setTitle(title);
    }


    /**
     * Does nothing for a finishing activity or a null fragment; commitAllowingStateLoss lets the
     * replace go through even after the activity has saved its state, in which case the change is
     * not restored with that state.
     */
    public void transactFragments(FragmentActivity context, Fragment fragment, String tag) {
        WeakReference<FragmentActivity> wrActivity = new WeakReference<FragmentActivity>(context);
        FragmentActivity activity = wrActivity.get();

        if (activity != null && !activity.isFinishing() && fragment != null) {

            FragmentManager fragmentManager = context.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // With a tag the replace is pushed on the back stack and the fragment tagged under
            // that name, which getLastFragmentTag can read back; without a tag the replace is not
            // recorded, so Back cannot undo it.
            if (tag != null) {
                transaction.addToBackStack(tag);
                transaction.replace(R.id.container_body, fragment, tag);
            } else
                transaction.replace(R.id.container_body, fragment);

            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Unlike transactFragments there are no null or finishing checks, and plain commit throws
     * IllegalStateException if the activity has already saved its state; the tag names only the
     * back stack entry, not the fragment.
     */
    public void transactFragmentsSimple(FragmentActivity context, Fragment fragment, String tag) {
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.
                addToBackStack(tag).
                replace(R.id.container_body, fragment).
                commit();
    }
    /**
     * Works on any container, not only container_body, and adds no back stack entry; a null
     * fragment is ignored.
     */
    public void embedFragment(FragmentActivity context, Fragment fragment, int containerID) {
        if (fragment != null) {

            FragmentManager fragmentManager = context.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(containerID, fragment);
            transaction.commit();
        }
    }

    /**
     * The context must be a MainActivity; here a ClassCastException is not caught and reaches the
     * caller.
     */
    public void displayHomeFragment(Context context, boolean updateDrawer)
    {
        ((MainActivity) context).goToHome(updateDrawer);
    }

    /**
     * Loads the articles for the given topic and article index from parentFile and opens either
     * the single article or a selector. updateDrawer decides whether the change goes on the back
     * stack under "categoryselector".
     */
    public void displayArticleSelectorFragment(FragmentActivity context, String topic, String parentFile, int topicIndex, int articleIndex, boolean updateDrawer)
    {
        Fragment fragment = null;
        String categoryTitle = topic;
        String parent = parentFile;

        User user = User.Factory.getCurrent();
        String group = user.getCurrentPatientGroupCode();
        Article structure = new Article();
        List<Article> articles = structure.getArticles(topicIndex, group, parent, articleIndex);

        // Exactly one article opens it directly with its own title as the toolbar title; zero or
        // several, e.g. 3, open ArticleSelectorFragment, so get(0) is never reached on an empty
        // list.
        if (articles.size() == 1)
        {
            fragment = ArticleFragment.Companion.newInstance(parent, topicIndex, articleIndex, 0, false);
            FragmentController.get().setToolbarTitle(articles.get(0).getTitle());
        }
        else
        {
            // Only this branch records the topic as the current category title.
            fragment = ArticleSelectorFragment.newInstance(parent, topicIndex, articleIndex);
            currentCategoryTitle = categoryTitle;
            FragmentController.get().setToolbarTitle(currentCategoryTitle);
        }

        if (fragment != null) {

            FragmentManager fragmentManager = context.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if(updateDrawer)
                transaction.addToBackStack("categoryselector");

            transaction.replace(R.id.container_body, fragment);
            // An IllegalStateException from the commit is printed and swallowed, leaving the
            // previous screen in place.
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Package-private and called from PersistenceController; opens one article with the topic as
     * toolbar title, pushing it under "homefragment" only when updateDrawer is true.
     */
    void displayDirectArticleFragment(FragmentActivity context, String topic, String knowledgeBaseFilename, int topicIndex, int articleIndex, boolean updateDrawer)
    {
        Fragment fragment;
        String categoryTitle = topic;

        fragment = ArticleFragment.Companion.newInstance(knowledgeBaseFilename, topicIndex, articleIndex, 0, true);
        FragmentController.get().setToolbarTitle(categoryTitle);

        // Display selected options in Activity body
        if(updateDrawer)
            FragmentController.get().transactFragments(context, fragment, "homefragment");
        else
            FragmentController.get().transactFragments(context, fragment, null);
    }


    /**
     * Uses the stored filename, so setCurrentKnowledgeBaseFilename must have been called first.
     */
    void displayKnowledgeBaseFragment(Context context)
    {
        String knowledgeBaseFilename = FragmentController.get().getCurrentKnowledgeBaseFilename();

        User user = User.Factory.getCurrent();
        String group = user.getCurrentPatientGroupCode();
        Pathway pathway = new Pathway();
        List<Pathway> knowledgeBasePathways = pathway.getKnowledgeBasePathways(group, knowledgeBaseFilename);

        boolean skipTopicView = false;

        // Categories are loaded only for a single pathway; e.g. 2 pathways go straight to the
        // category selector, and 1 pathway with 2 categories does too.
        if (knowledgeBasePathways.size() == 1) {
            int topicIndex = 0;

            Category category = new Category();
            List<Category> categories = category.getKnowledgeBaseCategories(topicIndex, group, knowledgeBaseFilename);

            // A single pathway with a single category skips the topic view
            if (categories.size() == 1) {
                skipTopicView = true;
                FragmentController.get().displayArticleSelectorFragment((FragmentActivity)context,
                        knowledgeBasePathways.get(topicIndex).getTitle(), knowledgeBaseFilename, topicIndex, 0, true);
            }
        }

        // The category selector is pushed under "knowledgebasefragment", so Back returns to the
        // screen before it.
        if (!skipTopicView) {
            CategorySelectorFragment fragment = CategorySelectorFragment.newInstance();

            // Display selected options in Activity body
            FragmentController.get().transactFragments((FragmentActivity)context, fragment, "knowledgebasefragment");
        }
    }
    /**
     * A new HospitalSelectorFragment is built on each call and pushed under "hospital_selector".
     */
    public void displayHospitalSelectorFragment(Context context) {
        HospitalSelectorFragment hospitalSelectorFragment = new HospitalSelectorFragment();
        // Display selected options in Activity body
        FragmentController.get().transactFragments(((FragmentActivity) context), hospitalSelectorFragment, "hospital_selector");
    }
    public void showArticle(final Context context, final long articleId)
    {
        JSONParser jsonParser = JSONParser.get();

        User currentUser = User.Factory.getCurrent();
        final String currentPatientGroupCode = currentUser.getCurrentPatientGroupCode();
        // e.g. articleId 42 reads "/articles/article_42.json" from the zip of the current patient
        // group.
        String articleFile = "/articles/article_"+articleId+".json";
        String article = jsonParser.loadJSONFromZip(currentPatientGroupCode,articleFile);
        Article structure = new Article();
        String type = structure.getArticleType(article);
        // The type check ignores case; a PDF article opens in the PDF viewer path and never
        // creates a fragment, so type must not be null here.
        if(type.equalsIgnoreCase("pdf_article"))
        {
            FileUtil.openPDF((FragmentActivity) context,currentPatientGroupCode,Long.toString(articleId),true);
        }
        else
        {
            Fragment fragment = ArticleFragment.Companion.newInstance(articleId, null);
            FragmentController.get().transactFragments((FragmentActivity)context, fragment, "article_fragment");
        }
    }
    /**
     * Same flow as the method above, but the mandatory article is handed to the fragment; the PDF
     * path does not use it.
     */
    public void showArticle(final Context context, final long articleId,MandatoryArticle mandatoryArticle)
    {
        JSONParser jsonParser = JSONParser.get();

        User currentUser = User.Factory.getCurrent();
        final String currentPatientGroupCode = currentUser.getCurrentPatientGroupCode();
        String articleFile = "/articles/article_"+articleId+".json";
        String article = jsonParser.loadJSONFromZip(currentPatientGroupCode,articleFile);
        Article structure = new Article();
        String type = structure.getArticleType(article);
        if(type.equalsIgnoreCase("pdf_article"))
        {
            FileUtil.openPDF((FragmentActivity) context,currentPatientGroupCode,Long.toString(articleId),true);
        }
        else
        {
            Fragment fragment = ArticleFragment.Companion.newInstance(articleId, mandatoryArticle);
            FragmentController.get().transactFragments((FragmentActivity)context, fragment, "article_fragment");
        }
    }



    /**
     * Has no setter; only displayArticleSelectorFragment changes this value.
     */
    public String getCurrentCategoryTitle() {
        return currentCategoryTitle;
    }

    /**
     * Must be set before displayKnowledgeBaseFragment here or in PersistenceController, since both
     * read it.
     */
    public void setCurrentKnowledgeBaseFilename(String currentFilename) {
        this.currentKnowledgeBaseFilename = currentFilename;
    }

    public String getCurrentKnowledgeBaseFilename() {
        return currentKnowledgeBaseFilename;
    }
}

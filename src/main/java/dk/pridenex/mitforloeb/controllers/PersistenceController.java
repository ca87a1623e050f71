/*
 * Turns UI actions into screen changes through FragmentController and writes files into the app's
 * external files directory. displayKnowledgeBaseFragment picks the first knowledge base screen
 * from how many articles, pathways and categories the current knowledge base file holds.
 * writeExternalFile decodes Base64 text into a file and copyFile copies a file in 1024-byte
 * chunks; both return the destination path whether or not writing worked. closeQuietly finishes
 * each stream in a finally block so streams are closed when a write fails.
 */
package dk.pridenex.mitforloeb.controllers;

import android.content.Context;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Article;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Category;
import dk.pridenex.mitforloeb.modules.knowledgebase.domain.Pathway;
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment;
import dk.pridenex.model.User;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Each get() keeps the context passed to it, so the screens act on the current activity. A context
 * that a screen method uses is cast to FragmentActivity, so it must be one.
 */
public class PersistenceController {
    private static PersistenceController foundationController;
    private Context context;

    public static PersistenceController get(Context context) {
        if (foundationController == null)
            foundationController = new PersistenceController(context);
        foundationController.context = context;

        return foundationController;
    }

    private PersistenceController(Context context) {
        this.context = context;
    }

    /**
     * The drawer is closed before the screen is replaced.
     */
    public void displayHospitalSelector()
    {
        NavigationDrawerFragment.closeDrawer();
        FragmentController.get().displayHospitalSelectorFragment(context);
    }

    /**
     * e.g. more than one article under topic 0, article 0 goes to FragmentController's knowledge
     * base flow; one article with one pathway and one category opens that article directly under
     * "homefragment"; one article with two pathways also goes to the flow.
     */
    public void displayKnowledgeBaseFragment()
    {
        User user = User.Factory.getCurrent();
        String group = user.getCurrentPatientGroupCode();
        String knowledgeBaseFilename = FragmentController.get().getCurrentKnowledgeBaseFilename();

        Pathway pathway = new Pathway();
        List<Pathway> knowledgeBasePathways = pathway.getKnowledgeBasePathways(group, knowledgeBaseFilename);

        Article testArticle = new Article();
        List<Article> testArticles = testArticle.getArticles(0, group, knowledgeBaseFilename, 0);
        if(testArticles.size()>1)
        {
            FragmentController.get().displayKnowledgeBaseFragment(context);
        }
        else if (knowledgeBasePathways.size() == 1) {
            int topicIndex = 0;

            Category category = new Category();
            List<Category> categories = category.getKnowledgeBaseCategories(topicIndex, group, knowledgeBaseFilename);
            // If only one category in topic, we go directly to its article
            if (categories.size() == 1) {
                int articleIndex = 0;

                FragmentController.get().displayDirectArticleFragment((FragmentActivity)context,
                        knowledgeBasePathways.get(topicIndex).getTitle(), knowledgeBaseFilename, topicIndex, articleIndex, true);
            }
            else
            {
                FragmentController.get().displayKnowledgeBaseFragment(context);
            }
        }
        else
        {
            FragmentController.get().displayKnowledgeBaseFragment(context);
        }
    }

    public void updateNavigationDrawer()
    {
        NavigationDrawerFragment.updateDrawer();
    }
    /**
     * The file text must be Base64; decoding runs before any file is opened, and an IOException
     * while writing is printed while the path is still returned, so the return value does not show
     * success.
     */
    public String writeExternalFile(Context context,String filename,String file)
    {
        String filePath = context.getExternalFilesDir(null) +"/"+filename;
        byte[] data = Base64.decode(file, Base64.DEFAULT);
        FileOutputStream stream = null;
        try{
            stream = new FileOutputStream(filePath);
            stream.write(data);
            stream.flush();
            stream.close();
        }catch (java.io.IOException e){
            e.printStackTrace();
        }finally {
            // Also closes the stream when write or flush throws; a second close of an already
            // closed FileOutputStream has no effect.
            closeQuietly(stream);
        }
        return filePath;
    }
    public String copyFile(Context context,String sourceFilePath,String destFilename)
    {
        String destinationPath = context.getExternalFilesDir(null) +"/"+destFilename;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFilePath);
            outputStream = new FileOutputStream(destinationPath);
            byte[] buffer = new byte[1024];
            int read;
            int totalSize=0;
            // read returns -1 at end of file, which ends the loop.
            while((read = inputStream.read(buffer)) > 0) {
                totalSize+=read;
                outputStream.write(buffer, 0, read);
                // Once more than 20480 bytes have been copied every further chunk is flushed, e.g.
                // from the 21st 1024-byte chunk (21504 bytes) on; before that, data reaches the
                // file on close.
                if(totalSize>1024*20){
                    outputStream.flush();
                }
            }
            inputStream.close();
            outputStream.close();
        }catch (java.io.IOException e){
            e.printStackTrace();
        }finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return destinationPath;
    }

    /**
     * Accepts null so finally blocks can pass streams that never opened; close errors are printed,
     * not thrown.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

}

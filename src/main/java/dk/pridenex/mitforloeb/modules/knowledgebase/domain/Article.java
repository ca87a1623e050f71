package dk.pridenex.mitforloeb.modules.knowledgebase.domain;

import android.content.Context;
import android.util.Log;

import dk.pridenex.mitforloeb.persistence.json.JSONParser;
import dk.pridenex.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstraction over an article and its content
 */
public class Article {
    /**
     * Keys read from an article's own JSON file: its HTML body, its type and its title.
     */
    final private String TAG_CONTENT = "content", TAG_TYPE = "type", TAG_TITLE = "title";
    private String type, title, patientGroupCode, content;
    private long id;

    public Article() {
    }

    public Article(long id, String patientGroupCode) {
        this.id = id;
        this.patientGroupCode = patientGroupCode;
    }

    public Article(String title, long id) {
        this.title = title;
        this.id = id;
    }

    public Article(String title, long id, String type) {
        this.title = title;
        this.id = id;
        this.type = type;
    }

    /**
     * Returns the article title by accessing the associated JSON file.
     *
     * @return Title
     */
    public String getArticleTitleFromJson() {
        // Each article lives in the patient group's zip as "/articles/article_<id>.json", so id 7
        // reads "/articles/article_7.json".
        return getArticleTitle(JSONParser.get().loadJSONFromZip(patientGroupCode, "/articles/article_" + id + ".json"));
    }

    /**
     * returns article type by accessing the associated JSON file
     *
     * @return type
     */
    public String getArticleTypeFromJson() {
        return getArticleType(JSONParser.get().loadJSONFromZip(patientGroupCode, "/articles/article_" + id + ".json"));
    }

    /**
     * Returns the article type
     *
     * @return Type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the article type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the article title
     *
     * @return Title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the article title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the article ID
     *
     * @return ID
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the article ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the baseURL for the content-file
     *
     * @param context Context
     * @return BaseURL
     */
    public String getBaseUrl(Context context) {
        return "file://" + context.getFilesDir() + "/" + patientGroupCode + "/file_cache/";
    }

    /**
     * Returns a {@link JSONArray}, containing all articles related to
     * a given category.
     *
     * @param categoryIndex Index of parent category
     * @return Article array
     */
    private JSONArray getArticleJSONArray(JSONArray jsonArray, int categoryIndex) {

        // Null when the categories array is null, the index is out of range, or "articles" is
        // missing. Callers must handle null.
        JSONArray array = null;
        try {
            JSONObject json = jsonArray.getJSONObject(categoryIndex);
            array = json.getJSONArray("articles");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Returns a List, containing all articles
     * related to a given category.
     *
     * @param categoryIndex Index of parent category
     * @return Article list
     */
    public List<Article> getArticles(int pathwayIndex, String patientGroupCode, String filePath, int categoryIndex) {
        List<Article> articleList = new ArrayList<>();
        try {

            JSONArray jsonArray = new Category().getKnowledgeBaseCategoriesArray(pathwayIndex, patientGroupCode, filePath);
            JSONArray articleArray = getArticleJSONArray(jsonArray, categoryIndex);
            // A failed category or article load leaves articleArray null. length() then throws and
            // the outer catch returns the list empty.
            for (int i = 0; i < articleArray.length(); i++) {
                try {
                    // One malformed entry is skipped. The others are still added.
                    JSONObject childObject = articleArray.getJSONObject(i);
                    String title = childObject.getString("title");
                    String type = childObject.getString("type");
                    long Id = childObject.getLong("id");
                    Article article = new Article(title, Id, type);
                    articleList.add(article);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return articleList;
    }

    /**
     * Returns the content of an article
     * by loading the article's JSON file from the patient group's zip.
     *
     * @return Article content as String
     */
    public String getArticleContent() {
        String json = JSONParser.get().loadJSONFromZip(patientGroupCode, "/articles/article_" + id + ".json");
        // Parses through a fresh Article, so the title it stores lands on that object and
        // this.title is left unchanged.
        Article article = new Article();
        return article.getArticleContent(json);
    }

    /**
     * Returns title of the article.
     *
     * @return title
     */
    public String getArticleTitle(String jsonString) {
        String title = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            title = jsonObject.getString("title");
        } catch (JSONException e) {
            Log.e("Exception", e.getMessage());
        }
        // A missing key or unparsable JSON yields "", never null.
        return title == null ? "" : title;
    }

    /**
     * Returns the content of an article located by its pathway, category and article index,
     * and stores its title.
     *
     * @param filePath
     * @param pathwayIndex
     * @param categoryIndex
     * @param articleIndex
     * @return Article content
     */
    public String getArticleContent(String patientGroupCode, String filePath, int pathwayIndex, int categoryIndex, int articleIndex) throws NullPointerException {
        String content = "";

        Category category = new Category();
        JSONArray jsonArray = category.getKnowledgeBaseCategoriesArray(pathwayIndex, patientGroupCode, filePath);
        JSONArray articleArray = getArticleJSONArray(jsonArray, categoryIndex);
        try {
            // An out-of-range articleIndex throws JSONException and gives "". A null articleArray
            // throws NullPointerException to the caller.
            JSONObject json = articleArray.getJSONObject(articleIndex);
            content = json.getString(TAG_CONTENT);
            // Read after content, so a missing title still returns the content but leaves the
            // previous title in place.
            title = json.getString(TAG_TITLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns the content of an article parsed from its JSON, and stores its title.
     *
     * @return Articles content
     */
    public String getArticleContent(String json) throws NullPointerException {
        String content = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            content = jsonObject.getString(TAG_CONTENT);
            // Same order as above: content is returned even when the title is missing.
            title = jsonObject.getString(TAG_TITLE);
        } catch (JSONException e) {
            Log.e("Exception", e.getMessage());
        }
        return content;
    }

    /**
     * Return type of article.
     *
     * @return type
     */
    public String getArticleType(String jsonString) {
        String type = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            type = jsonObject.getString(TAG_TYPE);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return type == null ? "" : type;
    }

    /**
     * @return ID
     */
    public String getArticleID(String jsonString) {
        String id = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            id = Long.toString(jsonObject.getLong("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id == null ? "" : id;
    }

    /**
     * Returns an array containing the type and ID of the content file.
     *
     * @return Array
     */
    public String[] getArticleTypeAndID(String filePath, int pathwayIndex, int categoryIndex, int articleIndex) {
        // Uses the current user's patient group, not this article's patientGroupCode.
        JSONArray jsonArray = new Category().getKnowledgeBaseCategoriesArray(pathwayIndex, User.Factory.getCurrent().getCurrentPatientGroup().getCode(), filePath);
        JSONArray array = getArticleJSONArray(jsonArray, categoryIndex);
        String value = "", ID = "";
        try {
            JSONObject json = array.getJSONObject(articleIndex);
            // If type parses but id fails, the array is {type, ""}.
            value = json.getString(TAG_TYPE);
            ID = Long.toString(json.getLong("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[]{value, ID};
    }

    /**
     * Returns the video IDs for an article, taken from the digits
     * of each "data-video-id" attribute in its content.
     *
     * @return ArrayList
     */
    public ArrayList<String> fetchVideoIDs() {
        // Uses this article's id and patientGroupCode. If no "data-video-id" occurs, indexOf gives
        // -1, substring(-1) throws and is caught, rest stays "" and the result is empty.
        String contents = getArticleContent();
        int index = contents.indexOf("data-video-id");
        String rest = "";
        ArrayList<String> videoIDs = new ArrayList<>();
        try {
            rest = contents.substring(index);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        while (rest.contains("data-video-id")) {
            // Keeps every digit between the attribute and the next ">", so data-video-id="42">
            // yields "42". Each occurrence needs a ">" after it, or substring throws out of this
            // method.
            String result = rest.substring(0, rest.indexOf(">"));
            String ID = result.replaceAll("\\D+", "");
            videoIDs.add(ID);
            try {
                // "data-video-id"
                rest = rest.substring(13);
                index = rest.indexOf("data-video-id");
                rest = rest.substring(index);
            } catch (StringIndexOutOfBoundsException e) {
            }
        }
        return videoIDs;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Returns the video IDs for an article, taken from the digits
     * of each "data-video-id" attribute.
     * This method uses the {@code content} variable declared in this class.
     *
     * @return ArrayList
     */
    public ArrayList<String> fetchVideoIDsTest() {
        // Reads the content field set by setContent. Otherwise it works the same as fetchVideoIDs.
        String contents = getContent();
        int index = contents.indexOf("data-video-id");
        String rest = "";
        ArrayList<String> videoIDs = new ArrayList<>();
        try {
            rest = contents.substring(index);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        while (rest.contains("data-video-id")) {
            String result = rest.substring(0, rest.indexOf(">"));
            String ID = result.replaceAll("\\D+", "");
            videoIDs.add(ID);
            try {
                // "data-video-id"
                rest = rest.substring(13);
                index = rest.indexOf("data-video-id");
                rest = rest.substring(index);
            } catch (StringIndexOutOfBoundsException e) {
            }
        }
        return videoIDs;
    }
}

/*
 * Reads knowledge-base categories from a JSON file held in a patient group's zip. The file's top
 * level is an array of pathway objects, and each pathway holds a "categories" array.
 * getKnowledgeBaseCategoriesArray returns the raw array for one pathway, and
 * getKnowledgeBaseCategories turns it into Category objects that record the pathway index they
 * came from.
 */
package dk.pridenex.mitforloeb.modules.knowledgebase.domain;

import dk.pridenex.mitforloeb.persistence.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    private String title;
    private long id;
    private int pathwayIndex;

    public Category() {
    }

    public Category(String title, long id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPathwayIndex() {
        return pathwayIndex;
    }

    public void setPathwayIndex(int pathwayIndex) {
        this.pathwayIndex = pathwayIndex;
    }

    /**
     * Loads the text at filePath for the patient group, parses it as an array and returns the
     * "categories" array of the pathway at pathwayIndex. A parse error, an index out of range or a
     * missing key is caught, and the method returns null.
     */
    public JSONArray getKnowledgeBaseCategoriesArray(int pathwayIndex, String patientGroupCode, String filePath) {
        String json = JSONParser.get().loadJSONFromZip(patientGroupCode, filePath);
        JSONArray array = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject object = jsonArray.getJSONObject(pathwayIndex);
            array = object.getJSONArray("categories");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Returns a list, containing all categories related to a given pathway.
     *
     * @param pathwayIndex Index of the pathway
     * @return Category list
     */
    public List<Category> getKnowledgeBaseCategories(int pathwayIndex, String patientGroupCode, String filePath) {
        List<Category> categoryList = new ArrayList<>();
        try {
            JSONArray jSONArray = getKnowledgeBaseCategoriesArray(pathwayIndex, patientGroupCode, filePath);
            // A null array from a failed load yields an empty list.
            if (jSONArray == null) {
                return categoryList;
            }
            // A child without "title" or "id" throws a JSONException that ends the loop, so the
            // list keeps only the categories read before it.
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject childObject = jSONArray.getJSONObject(i);
                String title = childObject.getString("title");
                long id = childObject.getLong("id");
                Category category = new Category(title, id);
                // Stamped so each category can later locate its articles under the same pathway.
                category.setPathwayIndex(pathwayIndex);
                categoryList.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryList;
    }
}

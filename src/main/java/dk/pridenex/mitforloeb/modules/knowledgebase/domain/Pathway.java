package dk.pridenex.mitforloeb.modules.knowledgebase.domain;

import dk.pridenex.mitforloeb.persistence.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Pathway {
    private String title;

    public Pathway() {
    }

    public Pathway(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The file is a top-level array of pathways; a pathway's position in it is its index. A parse
     * failure returns the pathways read so far.
     */
    public List<Pathway> getKnowledgeBasePathways(String patientGroupCode, String filePath) {
        List<Pathway> pathwayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(JSONParser.get().loadJSONFromZip(patientGroupCode, filePath));
            for (int i = 0; i < jsonArray.length(); i++) {
                pathwayList.add(new Pathway(jsonArray.getJSONObject(i).getString("title")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pathwayList;
    }
}

/*
 * Receives Backend results: fetched lists, a successful push reply, or a failure as exception or
 * HTTP response.
 */
package bridavo;

import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public interface BackendCallback {
    public void listResponse(ArrayList<BackendModel> subjects);
    public void objectResponse(JSONObject object);
    public void errorResponse(Exception e, BackendModel model);
    public void errorResponse(Response response, BackendModel model);
}

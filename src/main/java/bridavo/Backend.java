/*
 * Sends the HTTP requests for one model class and reports results through a BackendCallback. get()
 * requests every server URL of the class, and a GetResponseParser holds the JSON arrays until all
 * have arrived, then turns them into one list with Gson. post() and patch() send a multipart form
 * built from the class's @SerializedName fields, plus an optional JPEG part. Every URL passes
 * through Synchronizer.applyParams, and calls use execute(), so they block the calling thread.
 */
package bridavo;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * Formats Date fields for forms; Gson in GetResponseParser is set to the same pattern, so
     * dates sent and received share one layout.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    public static final OkHttpClient client = new OkHttpClient();

    static {
        // The client is static, so these 15 second connect and read limits apply to every request
        // from every Backend.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
    }

    private BackendCallback resultCallback;
    /**
     * get() and getAuthUrl create instances with newInstance(), so this class needs an accessible
     * no-argument constructor.
     */
    private Class subjectClass;
    private Context context;

    public Backend(Context context, BackendCallback resultCallback, Class subjectClass) {
        this.resultCallback = resultCallback;
        this.subjectClass = subjectClass;
        this.context=context;
    }

    /**
     * getServerUrl ends its result with '/', so patch() can append the server ID straight after
     * it.
     */
    public String url(BackendModel instance){
        return instance.getServerUrl(context);
    }

    /**
     * An empty URL falls back to a fresh subject's server URL; if that fails the error is logged
     * and the empty URL goes on. The shared parameters are appended last, e.g. path P with
     * session_key=abc becomes P?session_key=abc.
     */
    private String getAuthUrl(String url) {
        try {
            if(url.equals("")) {
                BackendModel subject = (BackendModel) subjectClass.newInstance();
                url = subject.getServerUrl(context);
            }
        }
        catch(InstantiationException ie) {
            Log.e(Backend.class.getSimpleName(),"Error in instantiating subject class: "+ie.getLocalizedMessage());
            ie.printStackTrace();
        }
        catch(IllegalAccessException iae) {
            Log.e(Backend.class.getSimpleName(),"Error in accessing subject class: "+iae.getLocalizedMessage());
            iae.printStackTrace();
        }
        return Synchronizer.applyParams(url);
    }

    public void get() {
        String ResponseUrl="";
        BackendModel subject = null;
        try {
            subject = (BackendModel) subjectClass.newInstance();
            // The parser is told how many URLs there are, so it only builds the list once that
            // many arrays have reached it.
            GetResponseParser parser = new GetResponseParser(subject.getServerUrls(context).size());
            for (String url : subject.getServerUrls(context)) {
                ResponseUrl=url;
                Request.Builder builder = new Request.Builder();
                builder.url(getAuthUrl(url));
                Request request = builder.get().build();
                Response response = client.newCall(request).execute();
                // A response that is not successful is skipped without a callback; only its body
                // is closed.
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    // Parsing throws JSONException when the body is not a JSON array, which leaves
                    // the loop through the catch below.
                    new JSONArray(string);
                    parser.execute(new JSONArray(string), subjectClass);
                }
                response.body().close();
            }

        } catch (Exception e) {
            // Any failure stops the remaining URLs and goes to the callback; subject is null if
            // instantiation itself failed.
            System.err.println("URL: "+ResponseUrl);
            e.printStackTrace();
            resultCallback.errorResponse(e, subject);
        }
    }

    public void post(BackendModel subject) {
        multiPartRequest(RequestMethod.POST,getAuthUrl(url(subject)), subject);
    }

    public void patch(BackendModel subject) {
        // The ID is appended before applyParams, so the query string stays last; ID 42 gives
        // collection/42.
        multiPartRequest(RequestMethod.PATCH, getAuthUrl(url(subject)+subject.getServerID()), subject);
    }

    private void multiPartRequest(RequestMethod requestMethod, String url, BackendModel subject) {
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);

        String server_name = subject.server_name()+"[";

        // Fields come from subjectClass and its superclasses, so the server_id field declared in
        // BackendModel is sent too.
        for (Field field : Synchronizer.findFields(subjectClass, SerializedName.class)) {
            String key = field.getAnnotation(SerializedName.class).value();
            try {
                field.setAccessible(true);
                Object value = field.get(subject);
                if (value instanceof Date) value = dateFormat.format(value);

                // With server_name item and key title the part is item[title]; null values are
                // left out.
                key = server_name + key + "]";
                if (value != null) {
                    multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""), RequestBody.create(null, "" + value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
        }
        // Added only when both the form name and the bytes are present.
        if(subject.getImageFormName() != null && subject.getImage() != null) {
            multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + subject.getImageFormName() + "\"; filename=\"image.jpg\""), RequestBody.create(MEDIA_TYPE_JPEG, subject.getImage()));
        }

        Request.Builder requestbuilder = new Request.Builder();
        requestbuilder.url(url);

        switch(requestMethod) {
            case POST: {
                requestbuilder.post(multipartBuilder.build());
                break;
            }
            case PATCH: {
                requestbuilder.patch(multipartBuilder.build());
                break;
            }
            case PUT: {
                requestbuilder.put(multipartBuilder.build());
                break;
            }
        }

        Request request = requestbuilder.build();
        try {

            Response response = client.newCall(request).execute();
            if(response.isSuccessful()) {
                try {
                    resultCallback.objectResponse(new JSONObject(response.body().string()));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                resultCallback.errorResponse(response,subject);
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.errorResponse(e,subject);
        }
    }

    // Type describing List<type>, so Gson can deserialize a JSON array into the subject class
    private static class ListParameterizedType implements ParameterizedType {
        private Type type;

        private ListParameterizedType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ListParameterizedType)) return false;

            ListParameterizedType that = (ListParameterizedType) o;

            // Equality and hashCode depend only on the element type, so two instances for one
            // model class are interchangeable.
            if (type != null ? !type.equals(that.type) : that.type != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return type != null ? type.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "ListParameterizedType{" +
                    "type=" + type +
                    '}';
        }
    }

    public class GetResponseParser {
        private List<JSONArray> responses = new ArrayList<>();
        private int count;

        public GetResponseParser(int count) {
            this.count=count;
        }

        /**
         * Each call stores one page; the call that brings the total to count parses all stored
         * pages in arrival order. With two URLs the first call returns early and the second parses
         * both. A JsonSyntaxException stops at the bad page, and the subjects gathered so far
         * still go to listResponse.
         */
        protected void execute(JSONArray array, Class c) {
            responses.add(array);

            // Wait until every server URL has delivered its response
            if(responses.size()<count) return;

            Gson gson;
            GsonBuilder gsonbuilder = new GsonBuilder();
            gsonbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            gson = gsonbuilder.create();
            ArrayList<BackendModel> subjects = new ArrayList<BackendModel>();
            try {
                Type type = new ListParameterizedType(c);
                for(JSONArray page : responses) {
                    subjects.addAll((List<BackendModel>) gson.fromJson(page.toString(),type));
                }
            }
            catch (JsonSyntaxException e) {
                Log.e("Backend: Error occurred",e.getMessage());
            }

            resultCallback.listResponse(subjects);
        }
    }
}

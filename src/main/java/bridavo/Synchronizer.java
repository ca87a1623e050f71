/*
 * Runs the sync for each model class: one cached Synchronizer per class starts a thread that
 * pushes every dirty record, then pulls the server list into local storage through loadResponse. A
 * busy flag under a lock lets only one run per class proceed. Static query parameters, such as the
 * session key, go on every request URL, and no sync starts without a session key.
 */
package bridavo;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class Synchronizer {

    /**
     * One instance per model class; the context from the first request is kept for later ones.
     */
    private static HashMap<Class, Synchronizer> synchronizers = new HashMap<Class, Synchronizer>();
    /**
     * Shared by all classes; HashMap order decides the order of parameters in the query string.
     */
    private static HashMap<String, String> params = new HashMap<String, String>();

    private boolean busy = false;
    private ReentrantLock mutex = new ReentrantLock();
    private Class subjectClass;
    /**
     * Record being pushed; the callback's objectResponse writes its server ID, which works because
     * post and patch call back before returning.
     */
    private BackendModel subject;
    private Context context;

    private Synchronizer(Context context, Class subjectClass) {
        this.subjectClass=subjectClass;
        this.context=context;
    }

    public static Synchronizer getSynchronizer(Context context, Class subjectClass) {
        Synchronizer synchronizer =synchronizers.get(subjectClass);
        if(synchronizer==null) {
            synchronizer =new Synchronizer(context,subjectClass);
            synchronizers.put(subjectClass, synchronizer);
        }

        return synchronizer;
    }

    public static void start(Context context) {
        SyncScheduler.start(context);
    }
    public static void stop(Context context) {
        SyncScheduler.stop(context);
    }

    private Backend getBackend() {
        return  new Backend(context,new BackendCallback() {
            @Override
            public void objectResponse(JSONObject jsonObject) {
                long server_id=0;
                try {
                    server_id=jsonObject.getLong("server_id");
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
                subject.setServerID(server_id);
                subject.makeClean();
            }

            @Override
            public void errorResponse(Exception e, BackendModel model) {
                handleError(-1, e.getMessage(), model);
            }

            @Override
            public void errorResponse(Response response, BackendModel model) {
                if(response!=null)
                    handleError(response.code(), response.message(), model);
                else
                    handleError(-1,"NULL",model);
            }

            @Override
            public void listResponse(ArrayList<BackendModel> subjects) { loadResponse(subjects); }
        },subjectClass);
    }

    /**
     * The network work runs on a new thread, so this returns at once; tryLock makes any call
     * during a running sync a no-op.
     */
    public synchronized void synchronize() {
        if(getSessionKey() == null || getSessionKey().equals("")) return; // Return if session_key is not set

        if(!tryLock()) return;

        new Thread() {
            public void run() {
                try {
                    // Push every dirty record, then pull the server state
                    for (; (subject= ((BackendModel) subjectClass.newInstance()).findDirtyRecord()) != null; ) {
                        Backend backend = getBackend();

                        // ID 0 means the server has not created the record yet, so it is posted;
                        // otherwise it is patched at its ID.
                        if (subject.getServerID() == 0) backend.post(subject);
                        else backend.patch(subject);
                        // A push left dirty (401, no network) waits for the next run instead of being resent at once.
                        if (subject.getDirtyAt() != null) break;
                    }

                    getBackend().get();

                } catch (InstantiationException | IllegalAccessException  e) {
                    e.printStackTrace();
                } finally {
                    // Clears the busy flag even when the class cannot be instantiated, so the next
                    // tick can run.
                    unlock();
                }
            }
        }.start();
    }

    /**
     * 401 posts a SyncUnauthorizedEvent; 403 sets the ID to -1 and cleans the record, so
     * findDirtyRecord skips it; 404 deletes it locally. Every code, including -1 for exceptions,
     * then posts SyncFailedEvent.
     */
    private void handleError(int code, String message, BackendModel model) {
        switch(code) {
            case 401: EventBus.getDefault().post(new SyncUnauthorizedEvent("Du har desværre ikke adgang")); break;
            case 403: if(model!=null) {model.setServerID(-1); model.makeClean();} break;
            case 404: if(model!=null) model.delete();
        }

        EventBus.getDefault().post(new SyncFailedEvent(subjectClass));

        Log.e("Synchronizer","SYNCH-ERROR (" + code + ") " + message);
    }

    /**
     * Walks up through every superclass, so fields inherited from BackendModel are found; the set
     * has no defined order.
     */
    public static Set<Field> findFields(Class<?> c, Class<? extends Annotation> a) {
        Set<Field> set = new HashSet<>();
        while (c != null) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(a)) {
                    set.add(field);
                }
            }
            c = c.getSuperclass();
        }
        return set;
    }

    /**
     * Matches by server ID. Example: local 5 and 7, fetched 5 and 9: 9 is saved as new, 5 takes
     * the fetched annotated values if same_as finds a difference, and 7 is deleted if its ID is
     * above 0 and it has no pending change.
     */
    public void loadResponse(ArrayList<BackendModel> subjects) {

        Set<Field> fields = findFields(subjectClass, SerializedName.class);

        List<BackendModel> localSubjects = new ArrayList<BackendModel>();
        try {
            localSubjects = ((BackendModel) subjectClass.newInstance()).all();
        } catch(InstantiationException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        }
        List<BackendModel> deleteSubjects = new ArrayList<BackendModel>(localSubjects);
        HashMap<Long, BackendModel> localSubjectIDMapping = new HashMap<Long, BackendModel>();
        BackendModel find_subject;

        for(BackendModel subject : localSubjects) localSubjectIDMapping.put(subject.getServerID(), subject);

        for (BackendModel subject : subjects) {
            find_subject = localSubjectIDMapping.get(subject.getServerID());
            if (find_subject == null) {
                subject.save();
                continue;
            }

            deleteSubjects.remove(find_subject);

            if(!subject.same_as(find_subject)) {
                for (Field field : fields) {
                    try {
                        field.setAccessible(true);
                        field.set(find_subject, field.get(subject));

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                find_subject.save();
            }
        }

        // Remove synced local records the server no longer returns, unless they have pending changes
        for (BackendModel subject : deleteSubjects) {
            if(subject.getServerID()>0 && subject.getDirtyAt()==null)
                subject.delete();
        }

        EventBus.getDefault().post(new SyncCompletedEvent(subjectClass));
        unlock();
    }

    public static String getSessionKey() {
        return getParam("session_key");
    }

    public static void setSessionKey(String sessionKey) {
        setParam("session_key", sessionKey);
    }

    public static String getParam(String key) {
        return  params.get(key);
    }

    public static void setParam(String key, String value) {
        params.put(key,value);
    }

    /**
     * Appends each parameter as given, '?' before the first and '&' before the rest; with no
     * parameters the URL is unchanged.
     */
    public static String applyParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        String seperator = "?";
        for(Map.Entry<String, String> e : params.entrySet()) {
            sb.append(seperator);
            sb.append(e.getKey());
            sb.append('=');
            sb.append(e.getValue());
            seperator = "&";
        }

        return sb.toString();
    }

    /**
     * Does not wait: if the mutex is held or a run is busy it returns false, and only the caller
     * that switches busy from false to true gets true.
     */
    private boolean tryLock() {
        boolean locked = false;
        if(mutex.tryLock()) {
            if(!busy) {
                busy = true;
                locked = true;
            }
            mutex.unlock();
        }
        return locked;
    }
    /**
     * Waits for the mutex so the reset is not lost while another thread checks busy.
     */
    private void unlock() {
        mutex.lock();
        busy = false;
        mutex.unlock();
    }
}

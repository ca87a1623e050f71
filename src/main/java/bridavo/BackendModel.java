/*
 * Base class for locally stored records that sync with a server. dirtyAt marks local changes not
 * yet pushed and the server ID links the record to its server copy. Only fields marked
 * @SerializedName are sent, compared and copied during sync.
 */
package bridavo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import dk.pridenex.sugarcipherlib.SugarRecord;
import dk.pridenex.sugarcipherlib.query.Condition;
import dk.pridenex.sugarcipherlib.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BackendModel extends SugarRecord {

    public abstract String server_name();
    public abstract String url_path();

    @SerializedName("server_id")
    private long serverID;

    private Date dirtyAt;

    /**
     * One URL by default; a subclass returning several makes Backend.get wait for all of them.
     */
    public List<String> getServerUrls(Context context) {
        List<String> returnList = new ArrayList<String>();
        returnList.add(getServerUrl(context));
        return returnList;
    }

    /**
     * Joins the manifest's BASE_URL meta-data with url_path and '/', so B and items give Bitems/.
     * A failure is logged and the value built so far is returned.
     */
    public String getServerUrl(Context context) {
        String url =  "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            url = ai.metaData.getString("BASE_URL");
            url = url + getClass().newInstance().url_path()+'/';

        }
        catch (Exception e) {
            Log.e("Subject is null: ","The provided class does not correspond to synchronizable, "+e.getLocalizedMessage());
        }
        return url;
    }

    /**
     * server_id greater than -1 excludes records set to -1 after a 403, so they are not pushed
     * again.
     */
    public BackendModel findDirtyRecord() {
        return (BackendModel) Select.from(getClass()).where(Condition.prop("dirty_at").isNotNull(),Condition.prop("server_id").gt(-1)).first();
    }

    public List<BackendModel> all() {
        return BackendModel.listAll(getClass());
    }

    public long getServerID() {
        return this.serverID;
    }

    public void setServerID(long serverID) {
        this.serverID=serverID;
    }

    public void makeDirty() {
        this.setDirtyAt(new Date());
        save();
    }

    public void makeClean() {
        this.setDirtyAt(null);
        save();
    }

    public Date getDirtyAt() {
        return dirtyAt;
    }

    public void setDirtyAt(Date dirtyAt) {
        this.dirtyAt = dirtyAt;
    }

    public boolean hasAttachment() {
        return (getImageFormName()!=null && getImage()!=null);
    }

    public byte[] getImage() {
        return null;
    }

    public String getImageFormName() {
        return null;
    }

    /**
     * Values match when equal by equals() or both null; the first mismatch, or a field that cannot
     * be read, makes the result false.
     */
    public boolean same_as(BackendModel subject) {
        boolean state=true;
        for (Field field : Synchronizer.findFields(getClass(), SerializedName.class)) {
            try {
                field.setAccessible(true);
                Object subjectValue=field.get(subject);
                Object localValue=field.get(this);
                if (localValue != null && localValue.equals(subjectValue)) continue;
                else if (localValue == null && subjectValue == null) continue;
                state = false;
                break;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                state = false;
                break;
            }
        }
        return state;
    }
}

/*
 * Background worker started by SyncScheduler that runs one sync for each domain class extending
 * BackendModel, through the Synchronizer cached for that class. The class list is looked up once
 * and kept in a static field for later runs.
 */
package bridavo;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import dk.pridenex.sugarcipherlib.util.ReflectionUtil;

import java.util.List;

public class SyncService extends IntentService {

    private static final String DEBUG_TAG = "SyncService";

    private static List<Class> classes = null;

    public SyncService() {
            super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            synchronizeAllClasses();
        } catch(Exception e) {
            Log.e(DEBUG_TAG, "Error in sync "+ e.getMessage());
        }
    }

    private void synchronizeAllClasses() {
        // If the lookup fails, classes stays null, so the next intent tries again; the exception
        // from iterating it is caught in onHandleIntent.
        if(classes == null) {
            try {
                classes = ReflectionUtil.getDomainClasses();
            }
            catch (Exception e) {
                Log.e("Class add error ",e.getLocalizedMessage()+" "+SyncService.class.getSimpleName());
            }
        }
        for (Class subjectClass : classes) {
            if (BackendModel.class.isAssignableFrom(subjectClass)) {
                // Failures are caught per class, so one class's error does not stop the others.
                try {
                    Synchronizer synchronizer = Synchronizer.getSynchronizer(getApplicationContext(), subjectClass);
                    synchronizer.synchronize();
                } catch(Exception e) {
                    Log.e("error in sync ",DEBUG_TAG+" "+e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } else {
                Log.i(DEBUG_TAG, "Class ignored for sync: " + subjectClass.getSimpleName());
            }
        }
    }
}

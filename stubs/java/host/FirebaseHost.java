// Stand-in for the device's FirebaseInitProvider: starts the default FirebaseApp with made-up local options.
package host;

import android.content.Context;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public final class FirebaseHost {
    private FirebaseHost() {
    }

    public static FirebaseApp init(Context context) {
        Context app = context.getApplicationContext();
        for (FirebaseApp existing : FirebaseApp.getApps(app)) {
            if (existing.getApplicationContext() == app) return existing;
            existing.delete();
        }
        // FirebaseInitProvider reads options from app resources; this stub passes fixed literal
        // options instead.
        return FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:100000000000:android:0000000000000000")
                .setApiKey("A00000000000000000000000000000000000000")
                .setProjectId("local-stand-in")
                .setGcmSenderId("100000000000")
                .build());
    }
}

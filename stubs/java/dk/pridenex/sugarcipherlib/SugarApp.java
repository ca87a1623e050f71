// Stands in for the ORM library's dk.pridenex.sugarcipherlib.SugarApp (Application base that hands the ORM its context).
package dk.pridenex.sugarcipherlib;

import android.app.Application;

import dk.pridenex.sugarcipherlib.util.ContextUtil;

public class SugarApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.init(this);
        SugarDb.close();
    }
}

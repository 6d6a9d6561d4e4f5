// Stand-in for xUtils3's x: a small working replacement written for this app's calls.
package org.xutils;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class x {

    private static Application app;
    private static HttpManager httpManager;
    private static final Map<String, DbManager> dbManagers = new HashMap<String, DbManager>();

    private x() {
    }

    public static class Ext {
        public static void init(Application application) {
            synchronized (dbManagers) {
                app = application;
                // Managers opened for an earlier application point at its files; start afresh.
                dbManagers.clear();
            }
        }
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManagerImpl();
        }
        return httpManager;
    }

    public static DbManager getDb(DbManager.DaoConfig config) {
        synchronized (dbManagers) {
            if (app == null) {
                throw new IllegalStateException("x.Ext.init(Application) was not called");
            }
            // Null config throws here, unlike xUtils3, which uses a default DaoConfig; the cache
            // keys on name alone, not name and directory.
            DbManager manager = dbManagers.get(config.getDbName());
            if (manager == null) {
                manager = new DbManagerImpl(app, config);
                dbManagers.put(config.getDbName(), manager);
            }
            return manager;
        }
    }
}

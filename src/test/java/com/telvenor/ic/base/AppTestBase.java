package com.telvenor.ic.base;

import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.telvenor.ic.base.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.ServerStub;

/**
 * The app as Robolectric starts it through the manifest, with this device's id set and the
 * server's replacement listening on the port of the ServerUrl setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected TelvenorApplication app;
    protected DatabaseHelper helper;
    protected HttpServer server;

    @Before
    public void startApp() throws Exception {
        app = (TelvenorApplication) RuntimeEnvironment.getApplication();
        helper = app.databaseHelper;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = ServerStub.start(new URL(app.getString(R.string.ServerUrl)).getPort());
    }

    @After
    public void stopApp() throws Exception {
        server.stop(0);
        ServerStub.uploads.clear();
        // The helper's singleton outlives the test's application.
        helper.close();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static List<Map<String, String>> uploads(String path) {
        return ServerStub.uploads.stream().filter(upload -> upload.get("path").equals(path))
                .collect(Collectors.toList());
    }
}

/*
 * Base of the Robolectric tests. Before each test it clears ShadowHelper's recorded values and
 * launches the manifest's launcher Activity, created and resumed; after each test it stops any
 * server that test started. Helpers serve one path over local HTTP, reply 200 with a body, run the
 * main looper's pending work and take the next started intent.
 */
package com.cydatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cydatro.engine.ShadowHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the program as the device does: the manifest's launcher Activity, created and resumed. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningProgram {
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;
    private HttpServer server;

    @Before
    public void launch() throws Exception {
        // Values recorded by an earlier test must not make a later assertion pass.
        ShadowHelper.clear();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The Activity class comes from the launch intent, so the tests follow whatever the
        // manifest names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the Activity through create, start and resume, as a device launch does.
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves path on 127.0.0.1 for the program to call, and answers its url. */
    protected String serve(String path, HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // A known length is sent as Content-Length, which DownloadHelp reads as the total.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    protected static void idle() {
        // Runs the work now due on the main looper; work posted with a delay still waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        // Each call takes the next started intent, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}

/*
 * Starts the StubServer before the normal app start-up. It points the route URL, the plain HTTP
 * proxy and the detection URL at that server, so each request the app makes reaches it.
 */
package com.bm001.jfe;

import com.bm001.jfe.base.Constant;
import com.dormenix.livebodylibrary.util.HttpUtil;

import java.io.IOException;

import server.StubServer;

/** The app as the start and the tests run it: its servers are the local stand-in. */
public class TestMainApplication extends MainApplication {

    public static StubServer server;

    @Override
    public void onCreate() {
        try {
            server = StubServer.start();
        } catch (IOException e) {
            // If the server cannot start, app creation fails at once instead of the tests running
            // against real hosts.
            throw new IllegalStateException(e);
        }
        // The server records only the path, which is why tests match this request as "/api/map".
        Constant.RouteUrl = server.url("/api/map?platform=android&category=1&pid=" + Constant.ProjectId + "&sv=" + Constant.SupportVersion);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        HttpUtil.DETECT_URL = server.url("/detect");
        super.onCreate();
    }
}

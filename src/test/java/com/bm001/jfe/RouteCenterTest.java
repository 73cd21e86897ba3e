/*
 * Tests the route center against the local StubServer. The route table comes from MAP and is kept
 * in memory and in preferences. Priority route files are preloaded, an ALL download fetches every
 * file, and failures report messages through callbacks. Each test begins with reset(), which
 * replaces the cache and executor singletons and empties the in-memory routes, the saved table,
 * the cache folder and the server's request log. quiet() waits until all background work has
 * settled, so requests() and the file checks see finished downloads. f() computes where a remote
 * file is expected in the cache.
 */
package com.bm001.jfe;

import android.os.AsyncTask;

import com.bm001.jfe.base.AppConfig;
import com.bm001.jfe.base.Constant.DownloadMode;
import com.bm001.jfe.network.NetworkHelp;
import com.bm001.jfe.network.bean.Router;
import com.bm001.jfe.network.routercenter.*;
import com.bm001.jfe.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteCenterTest {
    static StubServer server;
    static String base;
    /**
     * Paths on the StubServer: MAP answers the route table, and the others are route files served
     * from stubs/server/www; GONE is requested but never ends up in the cache.
     */
    static final String HOME = "/bundle/home.android.bundle", MINE = "/bundle/mine.android.bundle", GONE = "/bundle/gone.android.bundle",
            NEWS = "/h5/news.html", TTF = "/fonts/iconfont.ttf", MAP = "/api/map";
    final RouterManager rm = RouterManager.getInstance();

    /**
     * One recorder for all three listener interfaces; r holds the outcome: the router's uri on a
     * single-router success, "!" plus the message on failure, and "ok" for list or plain success.
     * Tests poll r until it is non-null.
     */
    static class Cb implements DownloadManager.DownloadRouterCallBack, Center.AllRoutersCallback, RouterDownloadTask.OnRouteTaskListener {
        String r; Router router; List<Router> list;
        public void onSuccess(Router a) { router = a; r = a.getUri(); }
        public void onFailure(String m) { r = "!" + m; }
        public void onSuccess(List<Router> l) { list = l; r = "ok"; }
        public void onSuccess() { r = "ok"; }
        public void onFailed() { r = "!failed"; }
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * quiet() runs first so late work from an earlier test cannot write into the cache after it
     * has been wiped.
     */
    static void reset() throws Exception {
        server = TestMainApplication.server;
        quiet();
        // A fresh CacheManager is built with its private constructor.
        ReflectionHelpers.setStaticField(CacheManager.class, "sCacheManager", ReflectionHelpers.callConstructor(CacheManager.class));
        ReflectionHelpers.setStaticField(SerialExecutor.class, "instance", null);
        ReflectionHelpers.setField(RouterManager.getInstance(), "mRouters", new ArrayList<Router>());
        ReflectionHelpers.setStaticField(AppConfig.class, "TTF_VERSION", "");
        // Dropping the saved table means the next lookup has to request MAP again.
        AppContext.getInstance().getSharedPreferences("share_data", 0).edit().remove("share_router").commit();
        // The base path is read from the new CacheManager before its folder is deleted.
        base = CacheManager.getInstance().getBasePath();
        FileUtil.deleteFile(new File(base));
        server.requests.clear();
    }

    @After
    public void restore() {
        // Removes any MAP override a test put in place, such as the status-0 or "<html>" bodies.
        server.put(MAP, null);
    }

    /**
     * n counts consecutive polls where the AsyncTask serial executor, the network pool and the
     * main looper are all idle, and any busy poll sets it back to 0. Wait.until polls about every
     * 10 ms, so this returns after six idle polls in a row. The one-element array lets the lambda
     * change the count.
     */
    static void quiet() throws Exception {
        ThreadPoolExecutor net = ReflectionHelpers.getField(NetworkHelp.getInstance(), "executor");
        int[] n = {0};
        Wait.until(() -> (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null && net.getActiveCount() == 0
                && net.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle() ? ++n[0] : (n[0] = 0)) > 5);
    }

    /**
     * Path is base + scheme + "/" + hash of the full server URL + the extension from the last dot;
     * for example, f("rn", HOME) gives base + "rn/" + hash(url) + ".bundle".
     */
    static File f(String scheme, String path) {
        return new File(base + scheme + "/" + Utils.hash(server.url(path)) + path.substring(path.lastIndexOf('.')));
    }

    static byte[] bytes(String file) throws Exception {
        return Files.readAllBytes(Paths.get(file));
    }

    /**
     * Sorting removes the order of concurrent downloads; sorted lexicographically, MAP "/api/..."
     * comes before "/bundle/...", "/fonts/..." and "/h5/...".
     */
    static List<String> requests() {
        List<String> l = new ArrayList<>(server.requests);
        Collections.sort(l);
        return l;
    }

    /**
     * Waits only until the task's callback has fired, then uses quiet() so downloads still running
     * after the callback finish before the test checks them.
     */
    static Cb fetch(DownloadMode mode) throws Exception {
        Cb c = new Cb();
        new RouterDownloadTask(c, mode).execute();
        Wait.until(() -> c.r != null);
        quiet();
        return c;
    }

    @Test
    public void tableIsFetchedKeptAndPriorityRoutesPreloaded() throws Exception {
        Cb all = new Cb(), again = new Cb(), mine = new Cb(), none = new Cb();
        Center.getInstance().getAllRouters(all);
        // Waits for the two priority files too, since the list callback can arrive before they are
        // written.
        Wait.until(() -> all.r != null && f("rn", HOME).exists() && f("h5", NEWS).exists());
        quiet();
        assertEquals(8, all.list.size());
        assertEquals("rn://home", all.list.get(0).getUri());
        assertEquals(Arrays.asList(MAP, HOME, NEWS), requests());
        // The cached HOME file must be the bundled common asset followed by the served home
        // bundle, byte for byte.
        byte[] common = bytes("src/main/assets/common.android.bundle"), home = bytes("stubs/server/www" + HOME);
        byte[] joined = Arrays.copyOf(common, common.length + home.length);
        System.arraycopy(home, 0, joined, common.length, home.length);
        assertArrayEquals(joined, bytes(f("rn", HOME).getPath()));
        Center.getInstance().getAllRouters(again);
        // A second call answers with the same list instance from memory.
        assertSame(all.list, again.list);
        // With the in-memory list cleared, these lookups must come from the saved table; the
        // single MAP request asserted below shows no refetch happened.
        ReflectionHelpers.setField(rm, "mRouters", new ArrayList<Router>());
        rm.getRouter("mine", mine);
        rm.getRouter("nope", none);
        assertEquals("rn://mine", mine.r);
        assertEquals("!此功能敬请期待", none.r);
        assertEquals(1, Collections.frequency(server.requests, MAP));
    }

    @Test
    public void allModePreloadsEveryFileOnce() throws Exception {
        // ALL mode requests each route file once; GONE is requested but leaves no cache file.
        assertEquals("ok", fetch(DownloadMode.ALL).r);
        assertEquals(Arrays.asList(MAP, GONE, HOME, MINE, TTF, NEWS), requests());
        assertArrayEquals(bytes("stubs/server/www" + MINE), bytes(f("rn", MINE).getPath()));
        assertTrue(f("ttf", TTF).exists());
        assertFalse(f("rn", GONE).exists());
        server.requests.clear();
        fetch(DownloadMode.ALL);
        // On the repeat, only MAP and the never-cached GONE are requested again, because the other
        // files already exist.
        assertEquals(Arrays.asList(MAP, GONE), requests());
    }

    @Test
    public void statusZeroKeepsNothingAndFailedFetchFails() throws Exception {
        // A status-0 table listing one priority route.
        server.put(MAP, "{\"status\":0,\"data\":{\"routes\":[{\"uri\":\"rn://home\",\"remote_file\":\"" + server.url(HOME) + "\",\"properties\":{\"isPriority\":true}}]}}");
        Cb zero = new Cb(), bad = new Cb(), all = new Cb();
        rm.getRouter("home", zero);
        Wait.until(() -> zero.r != null);
        quiet();
        assertEquals("!此功能敬请期待", zero.r);
        assertTrue(rm.getRouters().isEmpty());
        assertEquals("", SPUtils.get(AppContext.getInstance(), "share_router", ""));
        // HOME is not downloaded even though the route is marked as priority.
        assertEquals(Arrays.asList(MAP), requests());
        // A non-JSON body makes getRouter and getAllRouters fail, each with its own message.
        server.put(MAP, "<html>");
        rm.getRouter("home", bad);
        Center.getInstance().getAllRouters(all);
        Wait.until(() -> bad.r != null && all.r != null);
        assertEquals("!网络错误", bad.r);
        assertEquals("!网络加载路由信息失败", all.r);
    }

    @Test
    public void localFileIsFetchedOnceForTheNewestCallback() throws Exception {
        // A PRIORITY fetch loads the table, so MINE and GONE are requested below only because of
        // the local-file calls.
        fetch(DownloadMode.PRIORITY);
        server.requests.clear();
        Cb a = new Cb(), b = new Cb(), c = new Cb(), gone = new Cb();
        Center.getInstance().getRouterLocalFile("mine", a);
        Center.getInstance().getRouterLocalFile("mine", b);
        Center.getInstance().getRouterLocalFile("gone", gone);
        Wait.until(() -> b.r != null && gone.r != null);
        quiet();
        // Two back-to-back requests for "mine": only the newer callback b is answered, a never is,
        // and MINE is downloaded once.
        assertNull(a.r);
        assertEquals("rn://mine", b.r);
        assertEquals("!失败了", gone.r);
        Center.getInstance().getRouterLocalFile("mine", c);
        // Once the file is cached, c is answered before the call returns, with the cache path that
        // f() predicts.
        assertEquals(f("rn", MINE).getPath(), c.router.getLocal_remote_file());
        assertEquals(Arrays.asList(GONE, MINE), requests());
    }
}

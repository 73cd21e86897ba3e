/*
 * Tests the update checker against the version-check endpoint. setUp clears the controller
 * singleton and its check count, swaps in a direct network executor, opens MainActivity so a
 * current activity exists, and reports Wi-Fi. check() puts a JSON answer built by answer(), runs
 * checkNewVersion and idles the main looper, so any dialog exists when it returns. tearDown
 * restores the real executor and the endpoint's default answer.
 */
package com.bm001.jfe;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.bm001.jfe.controller.UpdateController;
import com.bm001.jfe.network.NetworkHelp;
import com.bm001.jfe.util.ActivityManager;
import com.bm001.jfe.util.SPUtils;
import com.google.common.util.concurrent.MoreExecutors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.bm001.jfe.TestMainApplication.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
    static final String PATH = "/api/app/version/check";
    Application app;
    /**
     * Holds the real executor so tearDown can put it back.
     */
    Object pool;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(UpdateController.class, "instance", null);
        ReflectionHelpers.setStaticField(UpdateController.class, "checkUpdateCount", 0);
        // answers arrive in order: requests run on the calling thread, callbacks still go through the main looper
        pool = ReflectionHelpers.getField(NetworkHelp.getInstance(), "executor");
        ReflectionHelpers.setField(NetworkHelp.getInstance(), "executor", MoreExecutors.newDirectExecutorService());
        app = RuntimeEnvironment.getApplication();
        // Launching MainActivity also starts the check that the first test waits for.
        Robolectric.buildActivity(MainActivity.class).setup();
        wifi(true);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(NetworkHelp.getInstance(), "executor", pool);
        server.put(PATH, null);
    }

    @Test
    public void startCheckShowsNewVersionAndSavesAnswer() throws Exception {
        // Advancing the clock 5 s runs delayed start-up work, and the extra idle runs the
        // callbacks it posts; the server's default answer reports versionCode 2.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idle();
        AlertDialog d = dialog();
        assertEquals(app.getString(R.string.found_new_version), text(d, R.id.title));
        assertEquals("1. 新增地图选点\n2. 修复已知问题", text(d, R.id.message));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_cancel).getVisibility());
        assertTrue(shadowOf(d).isCancelable());
        // The whole answer is saved as JSON under the key read by saved().
        assertEquals(2, new JSONObject(saved()).getJSONObject("lastestVersion").getInt("versionCode"));
    }

    /**
     * A forced answer builds a new dialog on each check, hides cancel and cannot be cancelled. A
     * non-forced answer shows once: a second one with another remark leaves the same dialog as the
     * latest.
     */
    @Test
    public void forceShowsEveryCheckUncancelableNonForceOnce() {
        check(answer(1, true, 2, "f"));
        AlertDialog f = dialog();
        assertEquals(View.GONE, f.findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(shadowOf(f).isCancelable());
        check(answer(1, true, 2, "f"));
        assertNotSame(f, dialog());
        check(answer(1, false, 2, "n"));
        AlertDialog n = dialog();
        assertEquals("n", text(n, R.id.message));
        check(answer(1, false, 2, "n2"));
        // No new dialog was made for "n2".
        assertSame(n, dialog());
    }

    /**
     * versionCode 1 saves the answer but shows nothing, status 0 shows nothing, and with no
     * current activity nothing shows. The single null check at the end covers all three.
     */
    @Test
    public void sameVersionFailedStatusOrNoScreenShowsNothing() {
        check(answer(1, true, 1, "same"));
        assertTrue(saved().contains("same"));
        check(answer(0, true, 2, "fail"));
        ActivityManager.getInstance().setCurrentActivity(null);
        check(answer(1, true, 2, "no screen"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * newCheckNewVersion only saves the answer; showNewVersionDialog shows nothing until there is
     * a saved answer, and then shows its remark.
     */
    @Test
    public void newCheckSavesThenShowNewVersionDialogShowsSaved() {
        uc().showNewVersionDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server.put(PATH, answer(1, true, 2, "saved"));
        uc().newCheckNewVersion();
        idle();
        assertTrue(saved().contains("saved"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        uc().showNewVersionDialog();
        assertEquals("saved", text(dialog(), R.id.message));
    }

    /**
     * OK on Wi-Fi closes the dialog and enqueues exactly one download of the apk URL.
     */
    @Test
    public void okOnWifiEnqueuesApk() {
        check(answer(1, false, 2, "r"));
        AlertDialog d = dialog();
        d.findViewById(R.id.tv_ok).performClick();
        assertFalse(d.isShowing());
        assertEnqueued();
    }

    /**
     * On mobile data, OK first opens the Wi-Fi warning, and the download is enqueued only after
     * confirming it.
     */
    @Test
    public void okWithoutWifiAsksBeforeDownload() {
        wifi(false);
        check(answer(1, false, 2, "r"));
        dialog().findViewById(R.id.tv_ok).performClick();
        AlertDialog w = dialog();
        assertEquals(app.getString(R.string.wifi_tip), text(w, R.id.title));
        assertEquals(0, shadowOf(dm()).getRequestCount());
        w.findViewById(R.id.tv_ok).performClick();
        assertEnqueued();
    }

    /**
     * Two downloads leave only the second id in preferences. Completing that id, once marked
     * successful, starts an install view of the fileProvider URI with read permission granted.
     * Completing the older id opens the home page instead. A third download never marked
     * successful also opens the page, even though its id is the recorded one.
     */
    @Test
    public void downloadCompleteInstallsRecordedIdElseOpensPage() {
        uc().downLoadApp(apk());
        long old = dlId();
        uc().downLoadApp(apk());
        long id = dlId();
        shadowOf(shadowOf(dm()).getRequest(old)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(shadowOf(dm()).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent i = complete(id);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("content://com.bm001.jfe.fileProvider/download/downapp", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("http://home.example", complete(old).getDataString());
        uc().downLoadApp(apk());
        assertEquals("http://home.example", complete(dlId()).getDataString());
    }

    Intent complete(long id) {
        // Clearing first ensures the activity returned comes from this broadcast; idling lets the
        // receiver run.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    void assertEnqueued() {
        ShadowDownloadManager s = shadowOf(dm());
        assertEquals(1, s.getRequestCount());
        assertEquals(apk(), shadowOf(s.getRequest(dlId())).getUri().toString());
    }

    void check(String json) {
        server.put(PATH, json);
        uc().checkNewVersion();
        idle();
    }

    UpdateController uc() { return UpdateController.getInstance(app); }
    DownloadManager dm() { return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE); }
    String apk() { return server.url("/app/jfe.apk"); }
    /**
     * -1L is the default when no download id has been recorded yet.
     */
    long dlId() { return (Long) SPUtils.get(app, "downloadid", -1L); }
    String saved() { return (String) SPUtils.get(app, "BM_APP_LASTVERSION", ""); }
    static void idle() { shadowOf(getMainLooper()).idle(); }
    static String text(AlertDialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    void wifi(boolean on) {
        // Only the network type changes; both cases are connected and available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Example: answer(1, false, 2, "r") gives
     * {"status":1,"data":{"needforceUpdate":false,"lastestVersion":{"versionCode":2,"apkUrl":"<apk
     * url>","remark":"r"}}}.
     */
    String answer(int status, boolean force, int code, String remark) {
        return "{\"status\":" + status + ",\"data\":{\"needforceUpdate\":" + force + ",\"lastestVersion\":{\"versionCode\":"
                + code + ",\"apkUrl\":\"" + apk() + "\",\"remark\":\"" + remark + "\"}}}";
    }
}

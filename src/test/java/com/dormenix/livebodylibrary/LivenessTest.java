/*
 * Tests the liveness-check activity with Robolectric's shadow camera. setUp registers a front
 * camera and fills one random preview frame. start() brings the activity to resume, fires the
 * surface callbacks and delivers a first frame. detectOnce() feeds frames until a new detection
 * thread appears, joins it and idles the main looper so its result is handled. verify() starts the
 * check from MainActivity through the ReallyFace module, with a Promise that records what it
 * settles with. The tests cover a detection that succeeds, three failed detections, a timeout, the
 * close button, and missing credentials or network. tearDown ends every activity a test created.
 */
package com.dormenix.livebodylibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.bm001.jfe.MainActivity;
import com.bm001.jfe.Wait;
import com.bm001.jfe.controller.rn.module.ReallyFaceModule;
import com.bm001.jfe.network.routercenter.CacheManager;
import com.bm001.jfe.util.FileUtil;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessTest {
    /**
     * Sized for a 640×480 YUV 4:2:0 frame: 640 × 480 × 3 / 2 = 460800 bytes.
     */
    private final byte[] frame = new byte[640 * 480 * 3 / 2];
    private DormeNixLivebodyActivity a;
    private Camera cam;
    /**
     * Every controller is kept so tearDown can pause, stop and destroy its activity.
     */
    private final List<ActivityController<?>> made = new ArrayList<>();

    /**
     * Supplies a Surface object that the activity receives through the surface callbacks.
     */
    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        @Override
        public Surface getSurface() {
            return new Surface();
        }
    }

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera id 1 is the front camera mounted at 270; the success test expects id 1 to open
        // with display orientation 90.
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(1, info);
        // A fixed seed keeps the frame content the same on every run.
        new Random(1).nextBytes(frame);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : made) c.pause().stop().destroy();
    }

    /**
     * Runs the full setup, for the cases where the activity finishes during creation.
     */
    private DormeNixLivebodyActivity build(Intent i) {
        ActivityController<DormeNixLivebodyActivity> c = Robolectric.buildActivity(DormeNixLivebodyActivity.class, i).setup();
        made.add(c);
        return c.get();
    }

    private Intent intent(String user, String pass) {
        return new Intent(RuntimeEnvironment.getApplication(), DormeNixLivebodyActivity.class)
                .putExtra("username", user).putExtra("password", pass);
    }

    // the surface comes up right after resume, so its first frame falls within the first second
    private void start(Intent intent) {
        // Stops at resume without becoming visible, so the surface callbacks below are fired by
        // hand before visible().
        ActivityController<DormeNixLivebodyActivity> c = Robolectric.buildActivity(DormeNixLivebodyActivity.class, intent)
                .create().start().postCreate(null).resume();
        made.add(c);
        a = c.get();
        Holder h = new Holder();
        SurfaceView sv = a.findViewById(R.id.dormenix_surface);
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView) shadowOf(sv)).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(h);
            cb.surfaceChanged(h, 17, 480, 640);
        }
        // The activity's camera field is read after the surface callbacks, once it holds the
        // opened camera.
        cam = ReflectionHelpers.getField(a, "camera");
        shadowOf(cam).invokePreviewCallback(frame);
        // The first frame must not start a detection thread.
        assertNull("first second ignored", ReflectionHelpers.getField(a, "detectThread"));
        c.visible();
    }

    // feeds frames as the camera would until one is taken for detection, then waits for its answer
    private void detectOnce() throws Exception {
        // Polls until the field holds a different Thread object than before; each poll delivers
        // one frame and idles the looper.
        Thread last = ReflectionHelpers.getField(a, "detectThread");
        Wait.until(() -> {
            shadowOf(cam).invokePreviewCallback(frame);
            return ReflectionHelpers.getField(a, "detectThread") != last;
        });
        ((Thread) ReflectionHelpers.getField(a, "detectThread")).join();
        shadowOf(getMainLooper()).idle();
    }

    private int code() {
        // Every detection result is returned as RESULT_OK, and the code comes from the extra; -1
        // means it is missing.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getIntExtra("detectResultCode", -1);
    }

    private MainActivity main;
    /**
     * One-element array so the anonymous Promise can store either the resolved value or the reject
     * code.
     */
    private final Object[] value = new Object[1];

    // JS calls ReallyFace.verification from the main screen; answers what the check was started with
    private ShadowActivity.IntentForResult verify() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReallyFaceModule module = ((ReactApplication) main.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule(ReallyFaceModule.class);
        module.verification(new Promise() {
            public void resolve(Object v) { value[0] = v; }
            public void reject(String c, String m) { value[0] = c; }
        });
        // Returns the intent and request code the module started for result.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void verificationResolvesWithDetectedImage() throws Exception {
        // A fresh CacheManager so the base path checked below is the current one.
        ReflectionHelpers.setStaticField(CacheManager.class, "sCacheManager",
                ReflectionHelpers.callConstructor(CacheManager.class));
        ShadowActivity.IntentForResult started = verify();
        // The module starts the check with request code 99 and non-empty credentials.
        assertEquals(99, started.requestCode);
        assertEquals(DormeNixLivebodyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(started.intent.getStringExtra("username").isEmpty());
        assertFalse(started.intent.getStringExtra("password").isEmpty());

        start(started.intent);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(640, cam.getParameters().getPreviewSize().width);
        assertEquals(90, shadowOf(cam).getDisplayOrientation());
        assertTrue(shadowOf(cam).isPreviewing());
        // One successful detection finishes the activity, stops the preview and returns code 1, a
        // guid and an image file over 100 KB.
        detectOnce();
        assertTrue(a.isFinishing());
        assertFalse(shadowOf(cam).isPreviewing());
        assertEquals(1, code());
        Intent result = shadowOf(a).getResultIntent();
        String guid = result.getStringExtra("guid");
        assertFalse(guid.isEmpty());
        assertTrue(new File(result.getStringExtra("imagePath")).length() > 100 * 1024);

        // nothing cached yet (no route file saved): the download folder isn't there
        FileUtil.deleteFile(new File(CacheManager.getInstance().getBasePath()));
        // Delivering the result to MainActivity makes the module resolve a map. The map holds
        // RESULT 1, the same guid and a JPEG under the livebody cache folder that is under 100 KB
        // and 480 px high. imageBase64 is exactly those file bytes encoded with NO_WRAP.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        ReadableMap map = (ReadableMap) value[0];
        assertEquals(1, map.getInt("RESULT"));
        assertEquals(guid, map.getString("guid"));
        File jpg = new File(map.getString("lbImagePath"));
        assertEquals(CacheManager.getInstance().getBasePath() + "livebody", jpg.getParent());
        assertTrue("photo saved", jpg.isFile());
        assertTrue(jpg.length() < 100 * 1024);
        byte[] bytes = Files.readAllBytes(jpg.toPath());
        assertEquals(480, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getHeight());
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), map.getString("imageBase64"));
    }

    @Test
    public void threeFailedDetectionsFinishWithZero() throws Exception {
        start(intent("u", "p"));
        // a frame that can't be written as a picture: the service answers 0
        new File(a.getFilesDir(), "test.jpg").mkdirs();
        // The activity stays open through the first two answers of 0 and finishes after the third,
        // returning 0.
        for (int i = 0; i < 3; i++) {
            assertFalse(a.isFinishing());
            detectOnce();
        }
        assertTrue(a.isFinishing());
        assertEquals(0, code());
    }

    @Test
    public void timeoutShowsDialogWhoseConfirmFinishes() {
        start(intent("u", "p"));
        // Result code 3 is handed to the activity directly; the assertions show it takes the
        // timeout branch.
        ReflectionHelpers.callInstanceMethod(a, "handleDetectionResult", ClassParameter.from(int.class, 3));
        shadowOf(getMainLooper()).idle();
        // The preview stops and the dialog is shown as a fragment tagged "timeoutDialog", while
        // the activity keeps running until confirm.
        assertFalse(shadowOf(cam).isPreviewing());
        assertNotNull(a.getFragmentManager().findFragmentByTag("timeoutDialog"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dormenix_timeout),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.isFinishing());
        // Confirming finishes the activity with RESULT_CANCELED.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void closeButtonCancelsAndRejects() {
        ShadowActivity.IntentForResult started = verify();
        start(started.intent);
        // Closing finishes with RESULT_CANCELED, and passing that back to MainActivity makes the
        // module reject with code "0".
        a.findViewById(R.id.close_lv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("0", value[0]);
    }

    @Test
    public void missingCredentialsOrNetwork() {
        // A null username or an empty password finishes the activity during setup without any
        // toast.
        for (Intent i : new Intent[]{intent(null, "p"), intent("u", "")}) {
            assertTrue(build(i).isFinishing());
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        // With no active network the activity shows the network toast but stays open.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(intent("u", "p"));
        assertEquals("请连接网络后重试.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}

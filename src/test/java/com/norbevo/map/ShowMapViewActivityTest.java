/*
 * Drives the location picker end to end: the module's showLocationSelectMapview launches
 * ShowMapViewActivity for result, and each test rebuilds that screen from the captured intent with
 * location granted, denied or off. The tests then work its search box, clear control, map and
 * result list. Rows come from PoiTable around a planted GPS fix near 金陵饭店, and a pick resolves the
 * promise given to the module in setUp.
 */
package com.norbevo.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.react.bridge.ReadableMap;
import com.norbevo.map.locate.ShowMapViewActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowMapViewActivityTest {
    static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The promise passed to the module in setUp; only the screen's final pick resolves it.
     */
    MapModuleTest.P p = new MapModuleTest.P();
    Intent intent;
    ShowMapViewActivity act;
    ListView list;

    @Before
    public void setUp() {
        Activity[] a = new Activity[1];
        // The module launches the picker for result with code 1006 and passes the latitude as a
        // string extra.
        MapModuleTest.start(a).showLocationSelectMapview(MapModuleTest.map("latitude", 32.06, "longitude", 118.8), p);
        ShadowActivity.IntentForResult r = shadowOf(a[0]).getNextStartedActivityForResult();
        assertEquals(1006, r.requestCode);
        intent = r.intent;
        assertEquals(ShowMapViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("32.06", intent.getStringExtra("latitude"));
        // Planted after the launch but before the screen is built, so the screen's once-locate
        // finds it as a last known fix.
        MapModuleTest.lm().setLastKnownLocation("gps", MapModuleTest.fix(32.0434, 118.7807, 5));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open() {
        // Builds and resumes the picker from the captured intent, then idles so that its posted
        // fix and nearby search have run.
        act = Robolectric.buildActivity(ShowMapViewActivity.class, intent).setup().get();
        list = act.findViewById(R.id.lv_poi_result);
        idle();
    }

    /**
     * Reads row i's title from a fresh view taken from the adapter, whatever the list has laid
     * out.
     */
    String row(int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString();
    }

    void type(String s) {
        ((EditText) act.findViewById(R.id.edit_text)).setText(s);
        idle();
    }

    @Test
    public void locatesFiltersClearsAndPicks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        open();
        // The list centres on the device fix, not the intent's 32.06,118.8: from that point the
        // nearest row would be 南京市政府, not 金陵饭店.
        assertEquals("南京市", ((TextView) act.findViewById(R.id.text_city)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(24, list.getCount());
        assertEquals("金陵饭店", row(0));
        // A failed reverse-geocode callback leaves the nearby list as it was.
        act.onRegeocodeSearched(null, 1804);
        idle();
        assertEquals(24, list.getCount());
        // Only the two Nanjing hospitals are listed; 瑞金医院 also matches 医院 but is left out.
        type("医院");
        assertEquals("南京鼓楼医院,江苏省人民医院", row(0) + "," + row(1));
        assertEquals(2, list.getCount());
        EditText e = act.findViewById(R.id.edit_text);
        // Index 2 is the right-hand drawable, which is present while the box has text and gone
        // once it is cleared.
        assertNotNull(e.getCompoundDrawables()[2]);
        type("不存在的地方");
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.not_found).getVisibility());
        ((ViewGroup) e.getParent()).getChildAt(3).performClick();
        idle();
        assertEquals("", e.getText().toString());
        assertNull(e.getCompoundDrawables()[2]);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.not_found).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A press on the map reaches the screen through MapView's touch listener and hides the
        // list.
        act.findViewById(R.id.map).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.INVISIBLE, list.getVisibility());
        type("金陵");
        // Picking a row resolves the promise at once with 金陵饭店's own PoiTable coordinates, not the
        // device fix, and finishes the screen.
        list.performItemClick(null, 0, 0);
        ReadableMap m = (ReadableMap) p.v;
        assertEquals("金陵饭店|汉中路2号|江苏省|南京市|鼓楼区", m.getString("name") + "|" + m.getString("address") + "|"
                + m.getString("province") + "|" + m.getString("city") + "|" + m.getString("district"));
        assertEquals(32.0433, m.getDouble("latitude"), 1e-9);
        assertEquals(118.7806, m.getDouble("longitude"), 1e-9);
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutPermissionAsksThenLocatesWhenGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        open();
        ShadowActivity.PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
        // The picker asks with code 0x6E, and the list stays hidden until the grant arrives.
        assertEquals(0x6E, r.requestCode);
        assertArrayEquals(PERMS, r.requestedPermissions);
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Results {0, 0} are PERMISSION_GRANTED for both permissions, after which the screen
        // locates and lists the 24 rows.
        act.onRequestPermissionsResult(0x6E, PERMS, new int[]{0, 0});
        idle();
        assertEquals(24, list.getCount());
    }

    @Test
    public void noFixToastsAndListsNothing() {
        // With location off the fix fails at once, so the screen toasts and leaves the city blank,
        // and a typed keyword then lists nothing.
        MapModuleTest.lm().setLocationEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        open();
        assertEquals("定位失败，请检查定位设置", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) act.findViewById(R.id.text_city)).getText().toString());
        type("金陵");
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(0, list.getCount());
    }
}

/*
 * Robolectric tests that AppConfig setters persist values to the "share_data" preferences. They
 * check that getters read those values back once AppConfig's static cache fields are blanked, and
 * they check the defaults when nothing was stored.
 */
package com.bm001.jfe;

import com.bm001.jfe.base.AppConfig;
import com.bm001.jfe.base.Constant;
import com.bm001.jfe.util.AppContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    /**
     * Names of AppConfig's static cache fields. Setting each to an empty string forces the getters
     * to reread preferences.
     */
    static final String[] F = {"NAME", "ENV_ID", "USER_ID", "USER_NAME", "USER_AVATAR", "TOKEN", "TTF_VERSION", "USER_ID_YX"};

    @Before
    public void clearCache() {
        for (String f : F) ReflectionHelpers.setStaticField(AppConfig.class, f, "");
    }

    @Test
    public void valuesSetAreReadBackFromPreferences() {
        AppConfig.setName("n"); AppConfig.setEnvId("7"); AppConfig.setUserId("u"); AppConfig.setUserName("un");
        AppConfig.setUserAvatar("av"); AppConfig.setToken("tk"); AppConfig.setTTFVersion("3"); AppConfig.setAccid("ac");
        AppConfig.setWxInfo("wx"); AppConfig.setIsLogin(true);
        // Blanking the cache after the setters proves that the later reads come from preferences,
        // not from memory.
        clearCache();
        // Checks the stored raw value directly under Constant.ENV_ID.
        assertEquals("7", RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0).getString(Constant.ENV_ID, null));
        String[] got = {AppConfig.getName(), AppConfig.getEnvId(), AppConfig.getUserId(), AppConfig.getUserName(),
                AppConfig.getUserAvatar(), AppConfig.getToken(), AppConfig.getTTFVersion(), AppConfig.getAccid(), AppConfig.getWxInfo()};
        assertArrayEquals(new String[]{"n", "7", "u", "un", "av", "tk", "3", "ac", "wx"}, got);
        assertTrue(AppConfig.getIsLogin());
        AppConfig.setIsLogin(false);
        assertFalse(AppConfig.getIsLogin());
    }

    @Test
    public void defaults() {
        // The environment id defaults to "0", while the name and token default to empty.
        assertEquals("0", AppConfig.getEnvId());
        assertEquals("", AppConfig.getName());
        assertEquals("", AppConfig.getToken());
        assertFalse(AppConfig.getIsLogin());
        // With the app context nulled, getIsLogin must still answer false instead of failing. The
        // finally restores the context so later tests have one.
        ReflectionHelpers.setStaticField(AppContext.class, "sContext", null);
        try {
            assertFalse(AppConfig.getIsLogin());
        } finally {
            ReflectionHelpers.setStaticField(AppContext.class, "sContext", RuntimeEnvironment.getApplication());
        }
    }
}

/*
 * Hosts the React Native screen that renders the JS component "JfeApp".
 */
package com.bm001.jfe;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "JfeApp";
    }
}

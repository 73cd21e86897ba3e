// Stand-in for react-native-video's package: no video player here, an empty package like MainReactPackage.
package com.brentvatne.react;

import com.facebook.react.shell.MainReactPackage;

public class ReactVideoPackage extends MainReactPackage {
}

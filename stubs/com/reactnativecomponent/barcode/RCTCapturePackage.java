// Stand-in for the barcode scanner's RN package: no scanner here, an empty package like MainReactPackage.
package com.reactnativecomponent.barcode;

import com.facebook.react.shell.MainReactPackage;

public class RCTCapturePackage extends MainReactPackage {
}

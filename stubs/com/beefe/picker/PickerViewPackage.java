// Stand-in for react-native-picker's package: no picker here, an empty package like MainReactPackage.
package com.beefe.picker;

import com.facebook.react.shell.MainReactPackage;

public class PickerViewPackage extends MainReactPackage {
}

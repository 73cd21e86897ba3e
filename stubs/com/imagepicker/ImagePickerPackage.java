// Stand-in for react-native-image-picker's package: no image picker here, an empty package like MainReactPackage.
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}

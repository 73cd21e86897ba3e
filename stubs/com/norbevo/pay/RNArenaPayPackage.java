// Stand-in for the payment RN package (a billing service): an empty package like MainReactPackage.
package com.norbevo.pay;

import com.facebook.react.shell.MainReactPackage;

public class RNArenaPayPackage extends MainReactPackage {
}

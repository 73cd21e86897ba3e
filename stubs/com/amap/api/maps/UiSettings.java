// Stand-in for AMap 3D map SDK's UiSettings (com.amap.api:3dmap): the placeholder map has no controls to set.
package com.amap.api.maps;

public class UiSettings {
}

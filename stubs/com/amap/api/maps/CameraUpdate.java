// Stand-in for AMap 3D map SDK's CameraUpdate (com.amap.api:3dmap): the placeholder map has no camera.
package com.amap.api.maps;

public class CameraUpdate {
}

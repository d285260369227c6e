// Stand-in for the Baidu map SDK's MapView (a map renderer that can't run here): the map that
// the walk navigation shows and that overlays are put on. Nothing here draws.
package com.baidu.mapapi.map;

public class MapView {
}

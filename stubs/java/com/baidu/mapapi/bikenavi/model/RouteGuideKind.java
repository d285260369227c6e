// Stand-in for the Baidu navigation SDK's RouteGuideKind (not to be had here): a few kinds of
// route-guide sign; the navigation engine gives a kind as its index.
package com.baidu.mapapi.bikenavi.model;

public enum RouteGuideKind {
    FRONT,
    LEFT,
    RIGHT
}

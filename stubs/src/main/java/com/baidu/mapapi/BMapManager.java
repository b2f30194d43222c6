/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, overlays and its listener. */
package com.baidu.mapapi;

/** The map engine's manager; the stand-in needs no set-up. */
public class BMapManager {
}

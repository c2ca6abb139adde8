// Stand-in for the Baidu SDK class Overlay: something drawn on a BaiduMap until remove() or BaiduMap.clear().
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null)
            map.remove(this);
        map = null;
    }
}

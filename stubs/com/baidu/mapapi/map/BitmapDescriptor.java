// Stand-in for the Baidu SDK class BitmapDescriptor: an overlay icon, kept as its drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Holds no bitmap of its own: nothing to free. */
    public void recycle() {
    }
}

// Stand-in for the Baidu SDK interface BDLocationListener: hears LocationClient's fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

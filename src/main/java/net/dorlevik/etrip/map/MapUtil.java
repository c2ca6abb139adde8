package net.dorlevik.etrip.map;

import android.content.Context;

import net.dorlevik.etrip.map.baidu.BaiduMapView;

/**
 * Gives the screens their EasyMap.
 */
public class MapUtil {

    /**
     * A map to show as a Fragment; with locate it follows the device's location.
     */
    public static EasyMap getEasyMap(boolean locate) {
        return new BaiduMapView().setLocate(locate);
    }

    /**
     * A map that is never shown, for geocoding and place search only.
     */
    public static EasyMap getEasyMap(Context context) {
        return new BaiduMapView().init(context);
    }
}

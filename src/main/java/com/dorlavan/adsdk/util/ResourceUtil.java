/*
 * Loads a bitmap packaged in assets under res_bdappx/drawable plus a density suffix, picking the
 * folder closest to the screen density and scaling the decoded image from that folder's dpi to the
 * device's.
 */
package com.dorlavan.adsdk.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

public class ResourceUtil
{
    /**
     * Returns a fresh builder on each call because loadImg appends to and trims the one it gets.
     */
    public static StringBuilder getDrawablePath()
    {
        return new StringBuilder("res_bdappx/").append("drawable");
    }

	public static InputStream getResourceAsStream(String path, AssetManager assets)
	{
		InputStream ins = null;
		try {
			// A missing asset is logged and gives null, which loadImg treats as not found.
			ins = assets.open(path);
		} catch (IOException e) {
			LogUtil.e(e);
		}

		return ins;
	}

    public static Bitmap loadImg(String filePath, Object baseClass, Resources res)
    {
        if (filePath.isEmpty() || baseClass == null)
            return null;

        final String[] curDensities = { "-xhdpi", "-hdpi", "-mdpi", "-ldpi", "" };
        final int dpis[] = { 320, 240, 160, 120, 160 };
        Assert.assertEquals(curDensities.length, dpis.length);
        Resources resources = (res == null) ? Resources.getSystem() : res;
        int dpi = resources.getDisplayMetrics().densityDpi;
        int nearstDensityIndex = -1;
        int nearestDpi = Integer.MAX_VALUE;
        // Ties keep the earlier index: at 160 dpi both -mdpi and the bare folder differ by 0, and
        // -mdpi wins.
        for (int i = 0; i < dpis.length; ++i) {
            int diff = Math.abs(dpi - dpis[i]);
            if (diff < nearestDpi) {
                nearestDpi = diff;
                nearstDensityIndex = i;
            }
        }
        int density = -1;
        InputStream ins = null;
        String fileExt[] = new String[] { ".png", ".jpg" };
        final StringBuilder buff = ResourceUtil.getDrawablePath();
        int baseLen = buff.length();
        // Searches from the nearest folder toward the end of the array, then from just below it
        // back toward the start. At 240 dpi the order is -hdpi, -mdpi, -ldpi, the bare folder,
        // then -xhdpi; each folder tries .png before .jpg.
        for (int i = nearstDensityIndex; i >= 0 && i < curDensities.length;) {
            buff.append(curDensities[i]);
            buff.append('/');
            buff.append(filePath);
            int extLen = buff.length();
            for (String ext : fileExt) {
                buff.append(ext);
                ins = ResourceUtil.getResourceAsStream(buff.toString(), resources.getAssets());
                if (ins != null) {
                    density = i;
                    break;
                }
                buff.delete(extLen, buff.length());
            }
            if (ins != null) {
                break;
            }
            buff.delete(baseLen, buff.length());
            i += (i >= nearstDensityIndex ? 1 : -1);
            if (i == curDensities.length) i = nearstDensityIndex - 1;
        }

        if (ins == null) return null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // An image found in -mdpi (160) for a 320 dpi screen comes out at twice its pixel size;
        // the bare folder also counts as 160.
        opts.inDensity = dpis[density];
        opts.inTargetDensity = dpi;
        Bitmap bitmap = BitmapFactory.decodeStream(new ResourceInputStream(ins), null, opts);
        StorageUtil.close(ins);

        return bitmap;
    }
}

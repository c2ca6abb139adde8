/*
 * Lists installed packages that lack the system flag, and returns an empty list when no package
 * manager is available. A flags value of zero asks for no extra package details.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {
	
	public static ArrayList<PackageInfo> getAppList(Context context){
	    ArrayList<PackageInfo> result = new ArrayList<PackageInfo>();
		PackageManager manager = context.getPackageManager();
		if(manager != null){
			List<PackageInfo> apps = manager.getInstalledPackages(0);
			for(PackageInfo info : apps){
				if((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
					result.add(info);
				}
			}
		}
		return result;
	}

}

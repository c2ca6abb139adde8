/*
 * Wraps Android storage queries: whether external storage is mounted, resolving a Uri to a
 * filesystem path, the external storage root, the app cache directories, copying a stream to a
 * file and closing streams quietly. Cache lookups fall back to the Context stored in PackageUtil
 * when none is passed.
 */
package com.dorlavan.adsdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtil
{
	public static boolean isExternalStorageEnable()
	{
		boolean ret = false;
		String sdStatus = Environment.getExternalStorageState();
		// A read-only mount reports a different state, so it counts as unavailable here.
		if(sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			ret = true;
		}
		
		return ret;
	}
	
	/** 
	 * 获取文件路径名 
	 */  
	public static String getFilePath(Context context, Uri uri)
	{
	    // Content URIs read the MediaStore DATA column of the first row (null without a cursor, row
	    // or column). File URIs give the absolute path, and other schemes give null.
	    String filePath = null;  
	    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {  
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };  
	        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);  
	        if (cursor != null) {
	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            if (cursor.moveToFirst() && columnIndex >= 0) {
	                filePath = cursor.getString(columnIndex);
	            }
	            cursor.close();
	        }
	    } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {  
	        filePath = new File(uri.getPath()).getAbsolutePath();    
	    }
	    
	    System.out.println("filePath=" + filePath);

	    return filePath;  
	}
	
	public static void writeFile(String path, InputStream ins) throws IOException
	{
		// Does nothing for a null or empty path or a null stream. An existing file is overwritten.
		// After the copy, complete or not, both streams are closed, including the caller's.
		if (path == null || path.length() == 0 || ins == null) {
			return;
		}
		
		byte[] buffer = new byte[1024];  //缓冲区 
		BufferedInputStream bis = new BufferedInputStream(ins);
		FileOutputStream fos = new FileOutputStream(path);
		try {
			int c;
			while((c = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, c);
			}  
		} finally {
		    fos.close();  
		    bis.close();
		}
	}

	public static String getSdcardPath()
	{
		boolean sdCardExist = false;
		// Non-removable primary storage counts as present even when it is not reported as mounted,
		// so a path can be returned while the medium is unusable.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdCardExist = true;
		} 
		else {
			if(! Environment.isExternalStorageRemovable()) {
				sdCardExist = true;
			}
		}
		
		String path = null;
		if(sdCardExist) {
			path = Environment.getExternalStorageDirectory().toString();
		}
		return path;
	}

	/**
	 * Tries the external cache first and the internal cache second; null only when no context is
	 * available or both lookups give null.
	 */
	public static String getCacheDir(Context context) {
		String ret = getCacheDir(context, true);
		if(ret == null) {
			ret = getCacheDir(context, false);
		}
		return ret;
	}

	public static String getCacheDir(Context context, boolean forceExternal)
	{
		// A null argument falls back to the context stored by PackageUtil.setContext.
		if(context == null) {
			context = PackageUtil.getContext();
			if(context == null) {
				return null;
			}
		}
		
		File dir = null;
		if(! forceExternal) {
			dir = context.getCacheDir();
		}
		else {
			// getExternalCacheDir can return null when shared storage is unavailable, which is
			// what lets the single-argument overload fall back.
			dir = context.getExternalCacheDir();
		}
		
		return (dir != null) ? dir.getAbsolutePath() : null;
	}
	

	/**
	 * Returns false for null or when close throws, true otherwise; the error is not logged.
	 */
	public static boolean close(InputStream res)
	{
		if (res == null)
			return false;

		try {
			res.close();
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}

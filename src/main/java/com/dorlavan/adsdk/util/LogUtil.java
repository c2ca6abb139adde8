/*
 * Sends log lines, exceptions and object descriptions through one static LogWriter chosen when the
 * class loads: a ThreadLogWriter in debug mode, otherwise a SimpleLog that drops everything.
 * ThreadLogWriter timestamps each line and posts it to its own HandlerThread, whose handler writes
 * it to a log file and to logcat off the caller's thread. The file is opened on the first message
 * and emptied if it already exists.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dorlavan.adsdk.DebugHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogUtil
{
	/**
	 * Serves as the default tag, the logcat tag, the log thread's name and the log file name
	 * prefix, giving ADSDK_Log.txt.
	 */
	public static String sTag = "ADSDK";
	/**
	 * Evaluated once at class initialization, so DebugHelper must already report the right mode
	 * before LogUtil is first used; later mode changes have no effect.
	 */
	protected static LogWriter logWriter = (DebugHelper.getInstance().isDebug()) ? new ThreadLogWriter() : new SimpleLog();
	
	
	public static void d(String tag, String msg)
	{
		logWriter.d(tag, msg);
	}
	
	public static void d(String msg)
	{
		d(sTag, msg);
	}
	
	
	public static void e(Exception e)
	{
		logWriter.e(e);
	}
	
	/**
	 * Intent subclasses fall back to toString because the class must match exactly. For an Intent
	 * with extras a=1 and b=null the result is its toString followed by " { a:1, b:null,  } ".
	 */
	protected static String describeObject(Object object)
	{
	    if(object == null) {
	        return "<null object>";
	    }
	    if(! object.getClass().equals(Intent.class)) {
	        return object.toString();
	    }
	    Intent intent = (Intent)object; //如果是Intent对象，则获取其附加数据
	    StringBuilder buffer = new StringBuilder();
	    buffer.append(intent.toString());
	    Bundle bundle = intent.getExtras();
	    if(bundle != null)
	    {
	        buffer.append(" { ");
	        for(String key : bundle.keySet()) {
	            Object val = bundle.get(key);
	            buffer.append(key).append(":").append(String.valueOf(val)).append(", ");
	        }
	        buffer.append(" } ");
	    }
	    return buffer.toString();
	}
	
	public static void logObject(Object object)
	{
	    d(formatObject(object));
	}
	
	public static String formatObject(Object object)
	{
		return logWriter.describe(object);
	}
	
	protected interface LogWriter
	{
		public void d(String tag, String msg);
		public void e(Exception error);
		public String describe(Object object);
	}
	
	protected static class ThreadLogWriter implements LogWriter
	{
		private PrintStream mPrintStream;
		private HandlerThread mThread = null;
		private Handler mHandler = null;
		private boolean mInited = false;
		
		public ThreadLogWriter() {
			this.mThread = new HandlerThread(sTag + " LogThread");
			this.mThread.start();
			// The handler runs on the log thread's looper, so messages are handled one at a time
			// in send order and the stream fields are touched only from that thread.
			this.mHandler = new Handler(this.mThread.getLooper()) {
				@Override
                public void handleMessage(Message message)
                {
                    super.handleMessage(message);
                    if(String.class.isInstance(message.obj)) {
                    	String msg = (String)(message.obj);
                        getStream().println(msg);
                        Log.d(sTag, msg);
                    }
                    else if(Exception.class.isInstance(message.obj)) {
                    	Exception e = (Exception)(message.obj);
                        e.printStackTrace(getStream());
                        e.printStackTrace();
                    }
                    else {
                    	Log.w(sTag, "------not support error msg------");
                    }
                }      
			};
		}

		public void d(String tag, String msg) {
		    // The tag appears only inside the line, after a timestamp and before two spaces;
		    // logcat always receives the whole line under sTag.
		    String line = getTime() + tag + "  " + msg;
			Message message = this.mHandler.obtainMessage();
		    message.obj = line;
		    this.mHandler.sendMessage(message);
		}

		public void e(Exception error) {
			Message message = this.mHandler.obtainMessage();
			message.obj = error;
		    this.mHandler.sendMessage(message);
		}

		public String describe(Object object) {
			return describeObject(object);
		}
		
		private String getTime() {
			Locale locale;
			Context context = PackageUtil.getContext();
			if(context != null) {
				locale = context.getApplicationContext().getResources().getConfiguration().locale;
			}
			else {
				locale = Locale.US;
			}
			
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS  ", locale);
	        return formatter.format(curDate);
		}
		
		private String getLogPath()
		{
			String path = StorageUtil.getSdcardPath();
			if(path == null || path.length() <= 0) {
				path = StorageUtil.getCacheDir(null);
			}
			
			if(! path.endsWith("/")) {
				path += "/";
			}
			path += sTag + "_Log.txt";
			
			Log.d(sTag, "log file path : " + path);
			
			return path;
		}
		
		private File getLogFile()
		{
			// One-shot: the flag is set before any file work, so every later call returns null
			// even when the first attempt failed.
			if(this.mInited) {
				return null;
			}
			this.mInited = true;
			
			File logFile = new File(getLogPath());
			if(! logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					Log.d(sTag, "cannot create log file");
					// This posts an exception message to the same handler; it is handled after the
					// current message, by which time getStream falls back to System.err.
					LogUtil.e(e);
					logFile = null;
				}
			}
			else {
				try {
					FileWriter fw = new FileWriter(logFile);
					fw.write("");
					fw.flush();
					fw.close();
			   } catch (Exception e) {
				   Log.d(sTag, "cannot clear log content");
				   LogUtil.e(e);
			   }
			}
			
			return logFile;
		}
		
		private PrintStream getStream()
		{
			// A null file makes the PrintStream constructor throw, which lands in the catch;
			// mInited is already set by then, so no second open is tried.
			if(this.mPrintStream == null && ! this.mInited) {
				try {
					this.mPrintStream = new PrintStream(getLogFile());
				} catch (Exception e) {
					Log.d(sTag, "cannot write log");
					LogUtil.e(e);
					this.mPrintStream = null;
				}
			}
			
			if(this.mPrintStream == null) {
				return System.err;
			}
			
			return this.mPrintStream;
		}
	};

	
	protected static class SimpleLog implements LogWriter
	{
		public void d(String tag, String msg) {
		}

		public void e(Exception error) {
		}

		public String describe(Object object) {
			return "";
		}
	};

}

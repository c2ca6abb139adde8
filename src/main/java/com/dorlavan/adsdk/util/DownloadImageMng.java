/*
 * Downloads images into a cache directory and reports each file path to a listener. A request
 * whose target file already exists is answered at once on the calling thread. Otherwise a message
 * carrying the URL, listener and path goes to a background HandlerThread, which fetches the URL,
 * writes the file and posts the same map to a second handler, where the listener is called. Both
 * handlers share this object's handleMessage, which picks the step by message code.
 */
package com.dorlavan.adsdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorlavan.adsdk.decrypt.Md5;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadImageMng implements Handler.Callback {
	
	private static final int MSG_DOWNLOAD = 15194;
	private static final int MSG_FINISH = 14939;
	/**
	 * Computed once when the class loads, from the context PackageUtil holds at that moment.
	 */
	private static final String CACHE_DIR = StorageUtil.getCacheDir(PackageUtil.getContext()) + "/cn.dorlavan.adsdk.images.downloads/";
	
	/**
	 * Created eagerly at class load, so the thread and both handlers exist before the first
	 * request.
	 */
	private static DownloadImageMng sInstance = new DownloadImageMng();
	
	private HandlerThread mHandlerThread;
	private Handler mDownloadHandler;
	private Handler mUIHandler;
	
	
	public interface DownloadImageListener{
		void onDownloadImageFinish(Error error,String url,String filePath);
	}
	
	private void init() {
		mHandlerThread = new HandlerThread("AppxLoadImg");
		mHandlerThread.start();
		mDownloadHandler = new Handler(mHandlerThread.getLooper(),this);
		// With no looper argument, this handler binds to the thread running the constructor, which
		// is the thread that first loads the class. That thread needs a looper, and listeners for
		// downloaded files are called on it.
		mUIHandler = new Handler(this);
	}
	
	private void makeCacheDir(){
		File f = new File(CACHE_DIR);
		if(!f.exists()){
			// mkdir creates only the last directory, so the cache's parent directory must already
			// exist.
			f.mkdir();
		}
	}

	private DownloadImageMng(){
		init();
		makeCacheDir();
	}

	public static DownloadImageMng getInstance(){
		return sInstance;
	}

	public void addDownloadDuty(String url,DownloadImageListener listener){
		addDownloadDuty(url,"",listener);
	}
	
	private void notifyDownloadImageFinish(final DownloadImageListener listener,final Error error,final String url,final String filePath){
		if(listener != null){
			// With a null listener the result is dropped without notice.
			listener.onDownloadImageFinish(error, url, StringUtil.nonull(filePath));
		}
	}

	public void addDownloadDuty(String url,String tag,DownloadImageListener listener){
		// An empty URL is reported as an error at once, on the caller's thread, and no message is
		// queued.
		if(StringUtil.isEmpty(url)){
			notifyDownloadImageFinish(listener,new Error("DownloadImageMng: url cannot be empty!"),url,"");
			return;
		}
		
		String filePath = getFilePath(url,tag);
		
		File file = new File(filePath);
		// The path depends only on the tag and the URL, so an existing file is treated as an
		// earlier finished download and nothing is fetched.
		if(file.exists()){
			notifyDownloadImageFinish(listener,null,url,filePath);
		}else{
			HashMap<String,Object> urlCallback = new HashMap<String,Object>();
			urlCallback.put("KEY_URL", url);
			urlCallback.put("KEY_CALLBACK", listener);
			urlCallback.put("KEY_FILE_PATH", filePath);
			Message msg = new Message();
			msg.obj = urlCallback;
			msg.what = MSG_DOWNLOAD;
			mDownloadHandler.sendMessage(msg);
		}
	}
	
	private String getFilePath(String url,String tag){
		// The path is the cache dir, then the tag, then the MD5 of the URL bytes, then whatever
		// splitFileExt returns for the URL. The same URL under a different tag is stored as a
		// separate file.
		tag = StringUtil.nonull(tag);
		byte[] encryptBytes = url.getBytes();
		String md5Str = Md5.encrypt(encryptBytes);
		String extName = StringUtil.splitFileExt(url, true);
		return new StringBuilder(CACHE_DIR)
		.append(tag).append(md5Str).append(extName).toString();
	}
	
	private InputStream getHttpStream(String url){
		HttpURLConnection urlConnection = null;
		ResourceInputStream inputStream = null;
		try {
			URL urlTarget = new URL(url);
			urlConnection = (HttpURLConnection) urlTarget.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(20000);
			// Only HTTP 200 yields a stream; any other code, and any exception, gives null after
			// disconnecting.
			int rc = urlConnection.getResponseCode();
			if (rc == HttpURLConnection.HTTP_OK) {
				InputStream in = urlConnection.getInputStream();
				if (in != null) {
					inputStream = new ResourceInputStream(in);
				}
			} else {
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return inputStream;
	}
	
	private void handleDownloadMsg(Message msg,HashMap<String,Object> urlCallback){
		// Runs on the background thread. Success is first judged by whether a stream came back,
		// and a write failure turns it into an error.
		boolean error = true;
		String url = (String) urlCallback.get("KEY_URL");
		String filePath = (String) urlCallback.get("KEY_FILE_PATH");

		InputStream src = getHttpStream(url);
		if(src != null){
			error = false;
		}
		
		try {
			StorageUtil.writeFile(filePath, src);
		} catch (Exception e) {
			error = true;
			// A copy cut off midway leaves part of the file, which addDownloadDuty would take as done.
			new File(filePath).delete();
		}
		
		// Removing the path is how the finish step learns that the download failed.
		if(error) urlCallback.remove("KEY_FILE_PATH");
		
		Message msg_finish = new Message();
		msg_finish.what = MSG_FINISH;
		msg_finish.obj = urlCallback;
		// The request map is reused, so the finish step gets the URL and listener unchanged.
		mUIHandler.sendMessage(msg_finish);
	}
	
	private void handleFinishMsgSend(Message msg,HashMap<String,Object> urlCallback){
		String url = (String) urlCallback.get("KEY_URL");
		String filePath = (String) urlCallback.get("KEY_FILE_PATH");
		DownloadImageListener listener = (DownloadImageListener)urlCallback.get("KEY_CALLBACK");
		// handleDownloadMsg removes the path of a failed download.
		notifyDownloadImageFinish(listener,filePath == null ? new Error("DownloadImageMng: download failed!") : null,url,filePath);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		Object msgObj = msg.obj;
		// Messages whose obj is not a map are left unhandled.
		if(msgObj instanceof HashMap<?,?> == false) return false;
		HashMap<String,Object> object = (HashMap<String, Object>) msg.obj;
		switch(msg.what){
		case MSG_DOWNLOAD:
			handleDownloadMsg(msg,object);
			return true;
		case MSG_FINISH:
			handleFinishMsgSend(msg,object);
			return true;
		default:
			return false;
		}
	}
}

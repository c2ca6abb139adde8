/*
 * Keeps three downloadable icons (download, close and corner) in an ImageCache folder under the SD
 * card path, with a ResourceVersion file naming the set on disk. The path getters return a cached
 * file whose name contains the icon key, or a fixed fallback name. updateResource replaces the set
 * when the remote version is numerically higher: it empties the folder, starts three downloads,
 * and saveVersion records the new version only after the third icon is written. writtenCount is
 * state shared between the download callbacks and saveVersion.
 */
package com.dorlavan.adsdk.adimpl;

import com.dorlavan.adsdk.util.DownloadImageMng;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class LocalResource {
	
	static final LocalResource instance = new LocalResource();
	
	private String remoteVersion;
	private String mVersion;
	
	private static int writtenCount = 0;
	
	private LocalResource() {
		mVersion = getVersion();
		LogUtil.d("local resouce version:" + mVersion);
	}
	
	public static LocalResource getInstance() {
		return instance;
	}
	
	/**
	 * Deletes every entry in the cache folder, ResourceVersion included, so the getVersion call
	 * afterwards finds no file and mVersion becomes "0".
	 */
	public void clean() {
		String imageCachePath = getImageCache();
		File imageCache = imageCachePath == null ? null : new File(imageCachePath);
		if (imageCache != null && imageCache.exists() && imageCache.isDirectory()) {
			File[] files = imageCache.listFiles();
			for (int i=0; i<files.length; ++i) {
				files[i].delete();
			}
		}
		mVersion = getVersion();
		LogUtil.d("clean local resource");
	}

	/**
	 * 下载图标
	 * @return 图标路径
     */
	public String getDownloadIcon() {
		// Falls back to "appx_download" when there is no SD card path or no cached file; otherwise
		// returns the cache folder joined with a name such as "DownloadIcon.png".
		String defaultResult = "appx_download";
		String imageCache = getImageCache();
		if (imageCache == null) {
			return defaultResult;
		}
		String resource = findFile(imageCache, "DownloadIcon");
		return resource != null ? imageCache + File.separator + resource : defaultResult;
	}

	/**
	 * 关闭按钮图标
	 * @return 关闭按钮图标路径
	 */
	public String getCloseIcon() {
		String defaultResult = "appx_close";
		String imageCache = getImageCache();
		if (imageCache == null) {
			return defaultResult;
		}
		String resource = findFile(imageCache, "CloseIcon");
		return resource != null ? imageCache + File.separator + resource : defaultResult;
	}

	/**
	 * logo
	 * @return logo路径
	 */
	public String logoPath() {
		String defaultResult = "appx_logo";
		String imageCache = getImageCache();
		if (imageCache == null) {
			return defaultResult;
		}
		String resource = findFile(imageCache, "CornerIcon");
		return resource != null ? imageCache + File.separator + resource : defaultResult;
	}
	
	/**
	 * Returns the last listed name containing key, or null when the folder is missing or nothing
	 * matches; File.list gives no fixed order, so with two matches either may win.
	 */
	private String findFile(String dir, String key) {
		String result = null;
		File file = new File(dir);
		if (file.exists() && file.isDirectory()) {
			String[] list = file.list();
			for (int i=0; i<list.length; ++i) {
				if (list[i].contains(key)) {
					result = list[i];
				}
			}
		}
		return result;
	}
	
	private void updateResource(HashMap<String, String> map) {
		remoteVersion = map.get("Version");
		// Versions compare as floats, not text: local "1.2" against remote "1.10" gives 1.2 < 1.1,
		// false, so no update happens.
		if (Float.parseFloat(mVersion) < Float.parseFloat(remoteVersion)) {
			clean();
			downloadResource(map);	
		}
	}
	
	private void downloadResource(HashMap<String, String> map) {
		// Counts this update's icons only, whatever an earlier update left.
		writtenCount = 0;
		downloadResource(map.get("downIconUrl"), "DownloadIcon");
		downloadResource(map.get("closeIconUrl"), "CloseIcon");
		downloadResource(map.get("cornerIconUrl"), "CornerIcon");
	}
	
	/**
	 * If the download yields no temp file or it cannot be opened, nothing is written, writtenCount
	 * stays below three and the version is not saved, so the next update can try again.
	 */
	private void downloadResource(String url, final String iconName) {
		DownloadImageMng.getInstance().addDownloadDuty(url, new DownloadImageMng.DownloadImageListener() {
			
			@Override
			public void onDownloadImageFinish(Error error, String imageUrl, String tempFilePath) {
				FileInputStream fis = null;
				if (tempFilePath != null) {
					try {
						fis = new FileInputStream(new File(tempFilePath));
					} catch (FileNotFoundException e) {
						LogUtil.e(e);
					}
				}
				if (fis != null) {
					String filePath = getImageCache() + File.separator + iconName + suffix(imageUrl);
					write2file(fis, filePath);
				}
			}
		});
	}

	/**
	 * Only a URL ending exactly in .gif, .jpg or .png keeps its extension; "icon.png?x=1" gives an
	 * empty suffix.
	 */
	private String suffix(String url) {
		String suffix = "";
		if (url.endsWith(".gif")) {
			suffix = ".gif";
		} else if (url.endsWith(".jpg")) {
			suffix = ".jpg";
		} else if (url.endsWith(".png")) {
			suffix = ".png";
		} 
		return suffix;
	}
	
	/**
	 * Creates the folder and file when missing and copies in 1 KB chunks; any exception is logged
	 * and skips the count, so that icon never counts toward saving the version.
	 */
	private void write2file(InputStream is, String filePath) {
		try {
			File file = new File(filePath);
	     	if (!file.exists()) {
	     		File folder = new File(file.getParent());
	     		folder.mkdirs();
	     		file.createNewFile();
	     	}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				byte[] buf = new byte[1024];
				int numread;
				while ((numread = is.read(buf)) != -1) {
					bos.write(buf, 0, numread);
				}
				bos.flush();
			} finally {
				bos.close();
				is.close();
			}
			writtenCount += 1;
			// 三个图标都写入后才保存新版本号
			if (writtenCount == 3) {
				saveVersion(remoteVersion);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Returns the whole file content as the version text, or "0" when the file is absent or
	 * reading fails.
	 */
	private String getVersion() {
		String versionPath = getImageCache() + File.separator + "ResourceVersion";
		String result = "0";
		try {
			File file = new File(versionPath);
	     	if (!file.exists()) {
	     		return "0";
	     	}
	     	FileInputStream fis = new FileInputStream(file);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int numread;
				while ((numread = fis.read(buf)) != -1) {
					baos.write(buf, 0, numread);
				}
				result = baos.toString();
				baos.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result;
	}
	
	private void saveVersion(String version) {
		// Cleared here too so a later update counts from zero.
		writtenCount = 0;
		String versionPath = getImageCache() + File.separator + "ResourceVersion";
		try {
			File file = new File(versionPath);
	     	if (!file.exists()) {
	     		File folder = new File(file.getParent());
	     		folder.mkdirs();
	     		file.createNewFile();
	     	}
	     	FileOutputStream fos = new FileOutputStream(file);
			try {
				// Uses the platform default charset; mVersion changes only after the write
				// succeeds.
				fos.write(version.getBytes());
			} finally {
				fos.close();
			}
	     	mVersion = version;
	     	LogUtil.d("local resouce version update to:" + mVersion);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	private String getImageCache() {
		String sdcardPath = StorageUtil.getSdcardPath();
		return sdcardPath == null
				? null
				: sdcardPath + File.separator + "ImageCache";
	}

}

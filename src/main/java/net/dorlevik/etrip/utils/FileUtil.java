/*
 * Handles storage paths and small text files: it checks whether external storage is mounted, looks
 * for a writable mount point, appends lines to files under a directory, and reads or writes
 * Properties files. Several methods start from the raw resource R.raw.denglei through
 * CustomAppllication's Resources, either reading it as text or using it as the base set of
 * properties. Errors are logged or printed and not passed to callers, who see failure only through
 * return values such as null or an empty string.
 */
package net.dorlevik.etrip.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import net.dorlevik.etrip.CustomAppllication;
import net.dorlevik.etrip.R;

import org.apache.http.util.EncodingUtils;

public class FileUtil {
	/**
	 * 判断sdcard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sdcard]
	 * 
	 * @return true:存在;false:不存在
	 */
	public static boolean isSdCardExist() {
		// MEDIA_MOUNTED means mounted with read and write access; a read-only mount counts as
		// absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡根目录路径
	 * 
	 * @return
	 */
	public static String getSdCardPath() {
		boolean exist = isSdCardExist();
		// Returned unchanged when storage is not mounted, so callers get a fixed non-path string
		// instead of null.
		String sdpath = "不适用";
		if (exist) {
			sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sdpath;

	}
	
	/**
	 * 获取SD卡下指定文件夹的绝对路径
	 * 
	 * @return
	 */
	public static String getDefaultFilePath() {
		String filepath = "不适用";
		// Returns the file's path only when abc.txt already exists in the external storage root;
		// nothing is created here.
		File file = new File(Environment.getExternalStorageDirectory(), "abc.txt");
		if (file.exists()) {
			filepath = file.getAbsolutePath();
		}
		return filepath;
	}

	private static ArrayList<String> getDevMountList() {
		// Splits the fstab text returned by FileUtils.readFile on single spaces and treats the
		// token two places after each dev_mount entry as a mount point, keeping it only if that
		// path exists.
		String[] toSearch = FileUtils.readFile("/system/etc/vold.fstab").split(
				" ");
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < toSearch.length; i++) {
			if (toSearch[i].contains("dev_mount")) {
				if (new File(toSearch[i + 2]).exists()) {
					out.add(toSearch[i + 2]);
				}
			}
		}
		return out;
	}

	/**
	 * 获得外置SDCard路径，如果不存在或者不可以用，返回null
	 * 
	 * @return
	 */
	public static String getExternalSdCardPath() {
		if (isSdCardExist()) {
			return new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()).getAbsolutePath();
		}
		String path = null;
		File sdCardFile = null;
		// Reached only when primary storage is not mounted; each writable mount directory is
		// tested by creating and deleting a timestamped folder, a failed test resets path to null,
		// and the last directory examined decides the result.
		ArrayList<String> devMount = getDevMountList();
		for (String devMountPath : devMount) {
			File file = new File(devMountPath);
			if ((file.isDirectory()) && (file.canWrite())) {
				path = file.getAbsolutePath();
				String pathTmp = new SimpleDateFormat("ddMMyyyy_HHmmss")
						.format(new Date());
				File testWritable = new File(path, "test_" + pathTmp);
				if (testWritable.mkdirs()) {
					testWritable.delete();
					continue;
				} else {
					path = null;
				}
			}
		}
		if (path != null) {
			sdCardFile = new File(path);
			return sdCardFile.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * 从本地文件读取初始值写入Cofeger配置文件里
	 */

	private void initData() {
		// 写入本地服务器配置
		writeTxtToFile("URL=http://203.0.113.10:8081/AppService/",
				"/sdcard/Test/", "log.txt");

		// Reads back the file just appended to; the written line is in KEY=VALUE form, which
		// Properties parses as a URL entry.
		loadCofeger("/sdcard/Test/" + "log.txt");

	}

	/**
	 * 生成文件 Filename=文件路径 ，strBuffer=内容
	 * 
	 * @param strFilename
	 * @param strBuffer
	 */
	public void writeTxtToFile(String strBuffer, String strFilePath,
			String strFilename) {
		// 生成文件夹之后，再生成文件，不然会出错
		makeFilePath(strFilePath, strFilename);

		// Paths are joined by plain concatenation, so strFilePath must end with a separator, as in
		// "/sdcard/Test/".
		String strFile = strFilePath + strFilename;
		// 每次写入时，都换行写
		String strContent = strBuffer + "\r\n";
		try {
			File file = new File(strFile);
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + strFile);
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// rwd mode writes file content to the device synchronously; seeking to the current
			// length makes each call append a CRLF-terminated line instead of overwriting.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File:" + e);
		}

	}

	// 生成文件
	public File makeFilePath(String filePath, String fileName) {
		// mkdir makes only the last directory level, so the parent of filePath must already exist
		// for the file to be created.
		makeRootDirectory(filePath); // 生成文件夹
		File file = null;
		try {
			file = new File(filePath + fileName);
			if (!file.exists()) {
				file.createNewFile(); // 生成文件
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	// 生成文件夹
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			Log.i("error:", e + "");
		}
	}

	/**
	 * 读取配置文件
	 */
	// 读取
	public static void loadCofeger(String filePath) {
		// A missing file or read error is printed and leaves the Properties empty.
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(filePath);
			p.load(in);
			in.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		p.getProperty("URL");
	}

	// 写入
	public static void writeProperties(String filePath, String parameterName,
			String parameterValue) {
		// The properties come from the raw resource, not from the existing file at filePath, so
		// each call rewrites the file as the resource's entries plus this one value, and values
		// set by earlier calls are not kept.
		Properties prop = new Properties();
		try {
			// 通过输入缓冲流进行读取配置文件
			InputStream InputS = CustomAppllication.getInstance().getResources().openRawResource(R.raw.denglei); //原始文件

			// 生成文件夹
			makeRootDirectory(new File(filePath).getParent());
			// 加载输入流
			prop.load(InputS);
			InputS.close();
			// 获取输出流
			FileOutputStream outputFile = new FileOutputStream(filePath); 
			// store writes the comment line and a timestamp line before the entries.
			prop.setProperty(parameterName, parameterValue);
			// 将Map中的内容写入OutputStream中
			prop.store(outputFile, "Update '" + parameterName + "' value");
			outputFile.close();
		} catch (IOException e) {
			Log.e("ERR", "Visit " + filePath + " for updating "
					+ parameterName + " value error");
		}
	}

	// 读取文本文件中的内容
	public static void readFile() {
		InputStream instream = CustomAppllication.getInstance().getResources().openRawResource(R.raw.denglei); // resource下的文本文件
		BufferedReader buffreader;
		try {
			buffreader = new BufferedReader(new InputStreamReader(instream, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("debug", e.toString());
			buffreader = null;
		}

		try {
			// Each line of the resource is read and discarded until end of stream, then both the
			// reader and the raw stream are closed.
			while (buffreader.readLine() != null) {
			}

			buffreader.close();
			instream.close();// 关闭
		} catch (IOException e) {
			Log.e("debug", e.toString());
		}

	}

	/**
	 * 文件读取
	 * 
	 * @return
	 */
	public static String getFromRaw() {
		String result = "";
		try {
			InputStream in = CustomAppllication.getInstance().getResources().openRawResource(R.raw.denglei);
			// available() sizes the buffer and one read fills it; the bytes are decoded as UTF-8,
			// and any exception leaves the result empty.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}

}

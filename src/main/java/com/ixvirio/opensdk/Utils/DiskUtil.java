/*
 * Resolves files in two private app directories, and reads and writes them as serialized Java
 * objects, as plain UTF-8 JSON, or as JSON encoded by DesUtils with KEY. The path helpers chain
 * from directory to directory path to File to file path, and each returns null when the step
 * before it does. The JSON writers write to a ".tmp" sibling first and replace the target only
 * after that write succeeds. The readers return null on failure, except that decryptJsonFromFile
 * returns an empty object when the file does not exist.
 */
package com.ixvirio.opensdk.Utils;

import android.content.Context;

import com.ixvirio.opensdk.auth.IxvirioSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 名称：DiskUtil.java <br>
 * 描述：磁盘文件工具类<br>
 */
public class DiskUtil {

	/**
	 * Key passed to DesUtils by encryptJsonToFile and decryptJsonFromFile; files written under one
	 * value do not decode to the same JSON under another.
	 */
	public static final String KEY = "fBhCkgJMmWNYl0dVkuiJadSEWVU9mwW";// 用作加密的一串字符串
	
	/**
	 * 名称：getCommonDir()<br>
	 * 描述：获得公共目录，用于保存token等数据。<br>
	 */
	public static File getCommonDir() {
		// Context.getDir creates this private directory if it does not exist yet.
		return IxvirioSDK.getContext().getDir("xea-sdk-common", Context.MODE_PRIVATE);
	}

	public static String getCommonDirPath() {
		File file = getCommonDir();
		if (file != null) {
			return file.getAbsolutePath();
		}
		return null;
	}

	public static File getCommonFile(String filename) {
		// The filename is resolved against the common directory, so "auth.dat" becomes "<common
		// dir>/auth.dat"; null comes back only when the directory path is null.
		if (getCommonDirPath() != null) {
			return new File(getCommonDirPath(), filename);
		}
		return null;
	}

	public static String getCommonFilePath(String filename) {
		File file = getCommonFile(filename);
		if (file != null) {
			return file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * 名称：getUserDir()<br>
	 * 描述：获得用户相关的文件目录，应用数据对外隐藏，不可被外部程序获取。<br>
	 * @return File
	 */
	public static File getUserDir() {
		// A separate private directory from the one getCommonDir returns.
		return IxvirioSDK.getContext().getDir("xea-sdk-user", Context.MODE_PRIVATE);
	}
	public static String getUserDirPath() {
		File file = getUserDir();
		if (file != null) {
			return file.getAbsolutePath();
		}
		return null;
	}

	public static File getUserFile(String filename) {
		String dirPath = getUserDirPath();
		if (dirPath != null) {
			return new File(dirPath, filename);
		}
		return null;
	}
	
	public static String getUserFilePath(String filename) {
		File file = getUserFile(filename);
		if (file != null) {
			return file.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * 名称：save()<br>
	 * 描述： 对象序列化保存到文件<br>
	 * @param file
	 * @param o
	 * @throws Exception
	 */
	public static void save(File file, Object o) throws Exception {
		// The old file is deleted before writing, so a failure during writeObject leaves no
		// previous copy behind.
		if (file.exists()) {
			file.delete();
		}
		// Try-with-resources closes both streams, and any exception propagates to the caller, for
		// example NotSerializableException for an object that is not Serializable.
		try (FileOutputStream out = new FileOutputStream(file);
				ObjectOutputStream objOut = new ObjectOutputStream(out)) {
			objOut.writeObject(o);
		}
	}

	/**
	 * 名称：	readObject(File file)<br>
	 * 描述：	从文件读取对象并返回Object<br>
	 * @param file
	 * @throws Exception
	 */
	public static Object readObject(File file) throws Exception {
		// A missing file gives null rather than an exception; callers must cast the returned
		// object.
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file);
				ObjectInputStream objIn = new ObjectInputStream(in)) {
			return objIn.readObject();
		}
	}
	
	/**
	 * 保存json至文件
	 * @param json
	 * @param saveFile
	 */
	public static void saveJsonToFile(JSONObject json, File saveFile){
		// A null json does nothing and leaves any existing file untouched.
		if(json == null)
			return;
		String savePath = saveFile.getAbsolutePath();
		// For example, ".../auth.dat" is first written as ".../auth.dat.tmp".
		String savePathTmp = savePath + ".tmp";
		File oldA = new File(savePath);
		File oldB = new File(savePathTmp);
		// A leftover tmp file from an earlier interrupted write is removed before the new one is
		// opened.
		if(oldB.exists())
			oldB.delete();
		try (FileOutputStream fos = new FileOutputStream(oldB)) {
			fos.write(json.toString().getBytes(HTTP.UTF_8));
			fos.flush();
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
			// When the write fails, the target file keeps its previous content.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The target is deleted just before the rename so the tmp file can take its name.
		if(oldA.exists())
			oldA.delete();
		File saveF = new File(savePath);
		File tmpF = new File(savePathTmp);
		tmpF.renameTo(saveF);
	}
	
	public static JSONObject getJsonFromFile(File saveFile){
		if(!saveFile.exists())
			return null;
		try (FileInputStream fis = new FileInputStream(saveFile)) {
			// available() sizes the buffer and a single read fills it; the bytes are then decoded
			// as UTF-8 and parsed as one JSON object.
			int len=fis.available();
			byte[]   buffer=new byte[len];
			fis.read(buffer);
			String txt = EncodingUtils.getString(buffer, HTTP.UTF_8);
			return new JSONObject(txt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing file and each caught failure both lead to null.
		return null;
	}
	
	/**
	 * 加密json保存至文件
	 * @param json
	 * @param saveFile
	 */
	public static boolean encryptJsonToFile(JSONObject json, File saveFile){
		// Returns false for a null json or for any failure before the rename, and true once the
		// rename has been attempted.
		if(json == null)
			return false;
		String savePath = saveFile.getAbsolutePath();
		String savePathTmp = savePath + ".tmp";
		File oldA = new File(savePath);
		File oldB = new File(savePathTmp);
		if(oldB.exists())
			oldB.delete();
		try (FileOutputStream fos = new FileOutputStream(oldB)) {
			// Encoding happens inside the try, so an exception from DesUtils.encode falls into the
			// generic Exception branch and is reported as false.
			String jsonStr = DesUtils.encode(KEY, json.toString());
			fos.write(jsonStr.getBytes(HTTP.UTF_8));
			fos.flush();
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(oldA.exists())
			oldA.delete();
		File saveF = new File(savePath);
		File tmpF = new File(savePathTmp);
		tmpF.renameTo(saveF);
		return true;
	}
	
	public static JSONObject decryptJsonFromFile(File saveFile){
		// A missing file gives an empty JSONObject, so callers see default values; read, decode
		// and parse failures give null instead.
		if(!saveFile.exists())
			return new JSONObject();
		try (FileInputStream fis = new FileInputStream(saveFile)) {
			int len=fis.available();
			byte[]   buffer=new byte[len];
			fis.read(buffer);
			String txt = EncodingUtils.getString(buffer, HTTP.UTF_8);
			// The file text is the DesUtils-encoded form that encryptJsonToFile writes.
			String jsonStr = DesUtils.decode(KEY, txt);
			return new JSONObject(jsonStr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	
}

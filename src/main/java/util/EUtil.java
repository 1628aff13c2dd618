/*
 * Static helpers for sleeping, checking and parsing strings, formatting times, and reading and
 * writing bytes and files. Most of them catch failures and return a fallback (0, null or false) or
 * print the error, instead of throwing.
 */
package util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EUtil {

	public static void sleep(int ms) {
		try {
			// An interrupt ends the sleep early. The exception is printed, not rethrown.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static boolean isBlank(String str) {
		// null, "" and whitespace-only text such as "  " all count as blank.
		return str == null || str.trim().length() == 0;
	}

	// 非数字返回0
	public static int strToi(String str) {
		try {
			// Trims first, so " 9600 " gives 9600. A null input throws inside the try and also
			// yields 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// 非十六进制数返回null
	public static Long strHexToLong(String str) {
		try {
			// Trims and parses base 16, so "1A" gives 26. The boxed Long lets null mark a failure.
			return Long.parseLong(str.trim(), 16);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getTimeSecString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static long getNowMillis() {
		return System.currentTimeMillis();
	}

	public static String getWorkHome() {
		return System.getProperty("user.dir");
	}

	public static String byteToString(byte[] b, String charset) {
		try {
			return new String(b, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 读取失败返回null
	public static byte[] fileReadByte(String fileName) {
		try {
			return Files.readAllBytes(Paths.get(fileName));
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean fileSaveByte(String fileName, byte[] b) {
		try {
			Files.write(Paths.get(fileName), b);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

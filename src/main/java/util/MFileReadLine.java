/*
 * Reads a file as UTF-8 text one line at a time: open, then readLine until it returns null, then
 * close. Errors are printed rather than thrown.
 */
package util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MFileReadLine {
	private BufferedReader reader;

	public void open(String fileName) {
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 文件结束返回null
	public String readLine() {
		try {
			return reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void close() {
		try {
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

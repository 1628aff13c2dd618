/*
 * Writes UTF-8 text to a file: open creates or truncates it, write appends strings, and close
 * finishes the file. Errors are printed rather than thrown.
 */
package util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class MFileWriter {
	private Writer writer;

	public void open(String fileName) {
		try {
			writer = new OutputStreamWriter(new FileOutputStream(fileName), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(String str) {
		try {
			writer.write(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closing flushes text the writer still holds, so skipping it can leave the file incomplete.
	 */
	public void close() {
		try {
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Stores the hex-to-bin tool's last input and output file paths in a JSON object loaded from
 * res/profHex2Bin.jsn. init must run before any getter or setter, since json is null until then.
 * Each setter rewrites the whole file at once.
 */
package tools.hex2bin;

import org.json.JSONException;
import org.json.JSONObject;

import util.EUtil;
import util.MFileWriter;

public class Prof {
	// Instance
	private static Prof instance = new Prof();
	
	private static String fileName = "res/profHex2Bin.jsn";
	private JSONObject json;
	
	private Prof() {
	}
	
	public static Prof getInstance() {
		return instance;
	}
	
	// .Methods
	public void init() {
		byte[] b = EUtil.fileReadByte(fileName);
		// A missing file or unparsable JSON both end in an empty object, so the getters return ""
		// instead of failing.
		if (b != null) {
			String strJsn = EUtil.byteToString(b, "utf-8");
			try {
				json = new JSONObject(strJsn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json == null) {
			json = new JSONObject();
		}
	}
	
	private void save() {
		String strJsn = json.toString();
		MFileWriter mfw = new MFileWriter();
		mfw.open(fileName);
		mfw.write(strJsn);
		mfw.close();
	}
		
	public String getInputFile() {
		try {
			// An absent key or a JSONException gives an empty string, never null.
			if (!json.has("inputFile")) {
				return "";
			}
			String str = json.getString("inputFile");
			return str;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	public void setInputFile(String fileName) {
		try {
			// Writes the whole JSON object to the file on every call.
			json.put("inputFile", fileName);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getOutputFile() {
		try {
			if (!json.has("outputFile")) {
				return "";
			}
			String str = json.getString("outputFile");
			return str;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	public void setOutputFile(String fileName) {
		try {
			// Writes the whole JSON object to the file on every call.
			json.put("outputFile", fileName);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}

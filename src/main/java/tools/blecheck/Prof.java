/*
 * Keeps one shared Properties instance backed by res/profBleCheck.properties. init loads the file
 * and copies RSSI_CHECK into rssi, and save writes rssi back together with every other key loaded
 * from the file.
 */
package tools.blecheck;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import util.EUtil;

public class Prof extends Properties {
	/**
	 * BleCheck Profile
	 */
	private static final long serialVersionUID = 1744227093962829146L;
	// .Instance
	private static Prof instance = new Prof();
	
	public static Prof sharedInstance() {
		return instance;
	}
	
	// .Prof Data
	public int rssi = -45;
	
	// .Methods
	public void init() {
		// Clearing first drops entries from an earlier init, so a repeated call reflects only the
		// file.
		instance.clear();
		try {
			instance.load(new FileInputStream("res/profBleCheck.properties"));
		    String strRssi = instance.getProperty("RSSI_CHECK");
		    // If the key is blank or absent, or the file can't be read, the current value (the
		    // default -45 on first run) is written out so the key exists next time.
		    if (!EUtil.isBlank(strRssi)) {
		    	rssi = EUtil.strToi(strRssi);
		    	System.out.println("prof timeout=" + rssi);
		    } else save();
		} catch (IOException e) {
			e.printStackTrace();
			save();
		}
	}
	
	public void save() {
		try {
			setProperty("RSSI_CHECK", rssi + "");
		    FileOutputStream fos;
			fos = new FileOutputStream("res/profBleCheck.properties");
			store(fos, "");
			fos.close();					
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}

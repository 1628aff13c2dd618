/*
 * Keeps one shared Properties instance backed by res/profBleMesh.properties. init loads the file
 * and copies NODE_TIMEOUT into timeout, and save writes timeout back together with every other key
 * loaded from the file.
 */
package tools.blemesh;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import util.EUtil;

public class Prof extends Properties {
	/**
	 * BleMesh Profile
	 */
	private static final long serialVersionUID = 1744227093962829146L;
	// .Instance
	private static Prof instance = new Prof();
	
	public static Prof sharedInstance() {
		return instance;
	}
	
	// .Prof Data
	public int timeout = 3*60*1000; // ms
	
	// .Methods
	public void init() {
		instance.clear();
		try {
			instance.load(new FileInputStream("res/profBleMesh.properties"));
		    String to = instance.getProperty("NODE_TIMEOUT");
		    // If the key is blank or absent, or the file can't be read, the current timeout is
		    // written out so the key exists next time.
		    if (!EUtil.isBlank(to)) {
		    	timeout = EUtil.strToi(to);
		    	System.out.println("prof timeout=" + timeout);
		    } else save();
		} catch (IOException e) {
			e.printStackTrace();
			save();
		}
	}
	
	public void save() {
		try {
			setProperty("NODE_TIMEOUT", timeout + "");
		    FileOutputStream fos;
			fos = new FileOutputStream("res/profBleMesh.properties");
			store(fos, "");
			fos.close();					
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}

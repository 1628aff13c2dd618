/*
 * Loads the hex2bin profile, then builds and shows the converter frame directly from main.
 */
package tools;

import tools.hex2bin.Prof;

import ui.hex2bin.FrmHex2Bin;

public class ToolHexToBin {

	public static void main(String[] args) {
		Prof prof = Prof.getInstance();
		prof.init();
		
		FrmHex2Bin frm = new FrmHex2Bin();
		frm.setVisible(true);
	}
}

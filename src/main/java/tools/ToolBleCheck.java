/*
 * Launches the BLE check window. It loads its profile first, switches Swing to the BeautyEye look
 * and feel, then builds the frame on the event dispatch thread.
 */
package tools;

import java.awt.EventQueue;

import javax.swing.UIManager;

import org.jb2011.lnf.beautyeye.BeautyEyeLNFHelper;

import tools.blecheck.Prof;

import ui.blecheck.FrmBleCheck;

public class ToolBleCheck {
	public static void main(String[] args) {
		Prof prof = Prof.sharedInstance();
		prof.init();
		// Any failure during look-and-feel setup is swallowed, so the window still opens with the
		// default look.
		try {
			BeautyEyeLNFHelper.frameBorderStyle = BeautyEyeLNFHelper.FrameBorderStyle.osLookAndFeelDecorated;
			UIManager.put("RootPane.setupButtonVisible", false);
			// BeautyEye
	        BeautyEyeLNFHelper.debug=true;  
	        BeautyEyeLNFHelper.translucencyAtFrameInactive=false;    
			BeautyEyeLNFHelper.launchBeautyEyeLNF();			
		} catch (Throwable e) {
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					FrmBleCheck frm = new FrmBleCheck();
					frm.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}

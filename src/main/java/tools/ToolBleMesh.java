/*
 * Launches the BLE mesh window. It loads its profile first, switches Swing to the BeautyEye look
 * and feel, then builds the frame on the event dispatch thread.
 */
package tools;

import java.awt.EventQueue;

import javax.swing.UIManager;

import org.jb2011.lnf.beautyeye.BeautyEyeLNFHelper;

import tools.blemesh.Prof;

import ui.blemesh.FrmBleMesh;

public class ToolBleMesh {

	/**
	 * Launch the application.
	 */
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
					FrmBleMesh frm = new FrmBleMesh();
					frm.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}

/*
 * Two tests of the mesh window. nodeReports runs the whole tool over a socat pty and checks the
 * rows built from three frames from two nodes. silentNodeGoesOfflineAndBack tests NodeTableModel
 * directly, with the shared Prof timeout shortened to 200 ms and restored in finally.
 */
package ui.blemesh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static util.TestKit.field;
import static util.TestKit.onEdt;
import static util.TestKit.waitFor;
import static util.TestKit.window;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import tools.ToolBleMesh;
import tools.blemesh.Prof;
import util.TestKit;

public class FrmBleMeshTest {

	@Test
	public void nodeReports() throws Exception {
		TestKit pty = new TestKit("ttyBLEMESH");
		try {
			ToolBleMesh.main(new String[0]);
			FrmBleMesh frm = window(FrmBleMesh.class);
			JTable table = field(frm, "mainTable");
			JTextField txtNodeNum = field(frm, "txtNodeNum");
			JTextField txtOnlineNum = field(frm, "txtOnlineNum");
			pty.connect(frm);

			pty.send(TestKit.frame("112233445566 010203"));
			pty.send(TestKit.frame("AABBCCDDEEFF 10"));
			// A second report from 112233445566 replaces its data with 04 05 and raises its
			// receive count to 2.
			pty.send(TestKit.frame("112233445566 0405"));
			waitFor(() -> "2".equals(txtNodeNum.getText()));
			// The node count already reads 2 after the second frame, so this wait lets the third
			// frame reach the table.
			Thread.sleep(300);
			assertEquals("112233445566 2 04 05", onEdt(() -> row(table, 0)));
			assertEquals("AABBCCDDEEFF 1 10", onEdt(() -> row(table, 1)));
			assertEquals("2", txtOnlineNum.getText());
		} finally {
			pty.close();
		}
	}

	private static String row(JTable table, int row) {
		// Joins the address, receive count and data cells with spaces.
		return table.getValueAt(row, NodeTableModel.ADDRESS_COLUMN) + " " + table.getValueAt(row, NodeTableModel.RECV_COLUMN)
				+ " " + table.getValueAt(row, NodeTableModel.DATA_COLUMN);
	}

	@Test
	public void silentNodeGoesOfflineAndBack() throws Exception {
		int timeout = Prof.sharedInstance().timeout;
		Prof.sharedInstance().timeout = 200;
		try {
			NodeTableModel model = new NodeTableModel();
			// An empty model reports a loss rate of 0.0, not a division by zero.
			assertEquals(0.0, model.getLostRate());
			model.add("112233445566", new byte[] { 1 });
			model.add("AABBCCDDEEFF", new byte[] { 2 });
			Thread.sleep(100);
			model.add("AABBCCDDEEFF", new byte[] { 2 });
			Thread.sleep(150);
			// 112233445566 silent for 250ms, AABBCCDDEEFF for 150ms
			assertEquals(true, model.checkTimeout());
			assertEquals(1, model.getOnlineNumber());
			assertEquals(1, model.getValueAt(0, NodeTableModel.LOST_COLUMN));
			assertEquals(25.0, model.getLostRate()); // 1 lost of 3 received + 1 lost

			model.add("112233445566", new byte[] { 3 });
			// The new report brings the node back online. The next call finds no change and
			// returns false.
			assertEquals(true, model.checkTimeout());
			assertEquals(2, model.getOnlineNumber());
			assertEquals(false, model.checkTimeout());
		} finally {
			Prof.sharedInstance().timeout = timeout;
		}
	}
}

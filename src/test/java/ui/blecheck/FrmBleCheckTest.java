/*
 * Drives the BLE check tool end to end over a socat pty. The test sets the RSSI threshold,
 * connects, and sends device frames. It then checks the counters and result cells, row replacement
 * under sorting, sending from DlgSend, and clearing. The properties file is saved first and
 * restored in finally, because connecting writes RSSI_CHECK into it.
 */
package ui.blecheck;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static util.TestKit.field;
import static util.TestKit.find;
import static util.TestKit.onEdt;
import static util.TestKit.waitFor;
import static util.TestKit.window;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tools.ToolBleCheck;
import ui.blemesh.DlgSend;
import util.TestKit;

public class FrmBleCheckTest {

	@Test
	public void reportsClearAndSend() throws Exception {
		Runnable restoreProf = TestKit.keep("res/profBleCheck.properties");
		TestKit pty = new TestKit("ttyBLECHECK");
		try {
			ToolBleCheck.main(new String[0]);
			FrmBleCheck frm = window(FrmBleCheck.class);
			JTable table = field(frm, "mainTable");
			JTextField txtAllNum = field(frm, "txtAllNum");
			JTextField txtOkNum = field(frm, "txtOkNum");
			JTextField txtFailNum = field(frm, "txtFailNum");
			JTextField txtRssiCheck = field(frm, "txtRssiCheck");
			onEdt(() -> {
				txtRssiCheck.setText("-50");
				return null;
			});
			pty.connect(frm);
			assertTrue(Files.readAllLines(Paths.get("res/profBleCheck.properties")).contains("RSSI_CHECK=-50"));

			pty.send(new byte[] { 0x55, 0, 0x55, 1, 0, 0x55, (byte) 0x80 }); // LEN 0, 1 and 128: dropped
			// frame gives 0x55, LEN 8 (seven bytes plus the checksum), the address, 0xCE and the
			// byte sum. 0xCE read as a signed byte is -50.
			pty.send(TestKit.frame("112233445566 CE")); // -50: 成功
			pty.send(TestKit.frame("AABBCCDDEEFF CD")); // -51: 失败
			byte[] bad = TestKit.frame("010203040506 D0");
			// Adding one to the checksum makes it no longer match, so this frame must not be
			// counted.
			bad[bad.length - 1]++;
			pty.send(bad);
			waitFor(() -> "2".equals(txtAllNum.getText()));
			// The extra wait gives the bad frame time to be counted, so the total of 2 shows it
			// was dropped.
			Thread.sleep(500);
			assertEquals("2", txtAllNum.getText());
			assertEquals("1", txtOkNum.getText());
			assertEquals("1", txtFailNum.getText());
			assertEquals("成功", onEdt(() -> cellText(table, 0)));
			assertEquals("失败", onEdt(() -> cellText(table, 1)));

			// sorted by 设备地址, a new report replaces its row: 112233445566 is now the model's last row, the view's first
			onEdt(() -> {
				// Sorts ascending by the first column, the device address.
				table.getRowSorter().toggleSortOrder(0);
				return null;
			});
			// 0xC0 is -64, below -50, so the only success turns into a failure and the OK count
			// falls to 0.
			pty.send(TestKit.frame("112233445566 C0"));
			waitFor(() -> "0".equals(txtOkNum.getText()));
			assertEquals(2, (int) onEdt(() -> table.getRowCount()));

			// a row click opens DlgSend for that address: typed bytes go out as one frame
			onEdt(() -> {
				table.setRowSelectionInterval(0, 0);
				// A left-button click at (10, 10) reaches the table's mouse listener on the
				// selected row.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false,
						MouseEvent.BUTTON1));
				return null;
			});
			DlgSend dlg = window(DlgSend.class);
			JTextField txtData = field(dlg, "txtData");
			JButton btnSend = find(dlg, JButton.class, "发送");
			onEdt(() -> {
				txtData.setText("01 02 A0");
				btnSend.doClick();
				return null;
			});
			// The expected frame is 0x55, LEN 10 (nine bytes plus the checksum), the address, 01
			// 02 A0 and the checksum.
			assertArrayEquals(TestKit.frame("112233445566 0102A0"), pty.recv(500));

			// blank input is refused with a message, nothing is sent
			onEdt(() -> {
				txtData.setText(" ");
				return null;
			});
			// Clicked through invokeLater because the modal message dialog would block
			// invokeAndWait until it is closed.
			SwingUtilities.invokeLater(() -> btnSend.doClick());
			JDialog msg = window(JDialog.class);
			onEdt(() -> {
				msg.dispose();
				return null;
			});
			// recv returns only the bytes available after 500 ms, so length 0 means nothing was
			// written.
			assertEquals(0, pty.recv(500).length);
			dlg.dispose();

			// 清零, then a later report fills the table again
			onEdt(() -> {
				find(frm, JButton.class, "清零").doClick();
				assertEquals(0, table.getRowCount());
				// The three counter texts joined together must read "000".
				assertEquals("000", txtAllNum.getText() + txtOkNum.getText() + txtFailNum.getText());
				return null;
			});
			pty.send(TestKit.frame("AABBCCDDEEFF D0"));
			waitFor(() -> "1".equals(txtAllNum.getText()));
			assertEquals("AABBCCDDEEFF", onEdt(() -> table.getValueAt(0, 0)));
		} finally {
			pty.close();
			restoreProf.run();
		}
	}

	private static String cellText(JTable table, int row) {
		// Renders column 3 of the given row and reads the text of the renderer component, which
		// must be a JTextField.
		return ((JTextField) table.prepareRenderer(table.getCellRenderer(row, 3), row, 3)).getText();
	}
}

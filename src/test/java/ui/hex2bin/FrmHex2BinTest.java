/*
 * Runs the hex-to-bin tool with the profile pointed at temp files. The test clicks 转换, checks the
 * dialog text and the output image, then points the input at a missing file and expects 转换失败!. The
 * profile file is kept and put back in finally.
 */
package ui.hex2bin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static util.TestKit.find;
import static util.TestKit.onEdt;
import static util.TestKit.window;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tools.ToolHexToBin;
import tools.hex2bin.Prof;
import util.TestKit;

public class FrmHex2BinTest {

	@Test
	public void convert() throws Exception {
		Runnable restoreProf = TestKit.keep("res/profHex2Bin.jsn");
		File in = File.createTempFile("hex2bin", ".txt");
		File out = File.createTempFile("hex2bin", ".bin");
		try {
			// 2049 hex lines: the image holds the first 2048
			String hex = "12345678\nnot hex\nA0B0C0D0\n1\n" + String.join("", Collections.nCopies(2045, "0\n")) + "FF\n";
			Files.write(in.toPath(), hex.getBytes());
			Prof.getInstance().init();
			Prof.getInstance().setInputFile(in.getPath());
			Prof.getInstance().setOutputFile(out.getPath());
			ToolHexToBin.main(new String[0]);
			FrmHex2Bin frm = window(FrmHex2Bin.class);
			assertEquals(out.getPath(), find(frm, JTextField.class, out.getPath()).getText());

			JButton btnConvert = find(frm, JButton.class, "转换");
			// invokeLater is used because the modal result dialog would block the EDT call until
			// message closes it.
			SwingUtilities.invokeLater(() -> btnConvert.doClick());
			assertEquals("转换完成!", message());

			byte[] b = Files.readAllBytes(out.toPath());
			// 2048 lines times 4 bytes gives 8192.
			assertEquals(8192, b.length);
			assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78, (byte) 0xA0, (byte) 0xB0, (byte) 0xC0, (byte) 0xD0,
					0, 0, 0, 1, 0 }, Arrays.copyOf(b, 13));

			// an input file that is not there
			onEdt(() -> {
				find(frm, JTextField.class, in.getPath()).setText(in.getPath() + ".gone");
				return null;
			});
			SwingUtilities.invokeLater(() -> btnConvert.doClick());
			assertEquals("转换失败!", message());
			onEdt(() -> {
				frm.dispose();
				return null;
			});
		} finally {
			in.delete();
			out.delete();
			restoreProf.run();
		}
	}

	// the text of the message dialog that shows, which is then closed
	private static Object message() throws Exception {
		JDialog msg = window(JDialog.class);
		return onEdt(() -> {
			msg.dispose();
			// A null text matches the first JOptionPane found under the dialog.
			return find(msg, JOptionPane.class, null).getMessage();
		});
	}
}

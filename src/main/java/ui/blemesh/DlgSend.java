/*
 * Shows a device address and a hex entry field, and on each press of the send button builds a
 * framed packet and passes it to the serial interface. The packet is 0x55, a length byte, six
 * address bytes, the user's data bytes and a one-byte checksum. Bad hex input shows an error and
 * sends nothing.
 */
package ui.blemesh;

import itf.serial.SerialItf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import util.EUtil;

public class DlgSend extends JDialog {

	private static final long serialVersionUID = -2650243470390815267L;

	private JTextField txtData;

	/**
	 * Create the dialog.
	 */
	public DlgSend(SerialItf itf, String address) {
		setTitle("发送数据");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(200, 200, 500, 140);
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", "[][grow][]", "[][]"));

		contentPanel.add(new JLabel("设备地址:"), "cell 0 0,alignx trailing");
		contentPanel.add(new JLabel(address), "cell 1 0");

		contentPanel.add(new JLabel("数据(HEX):"), "cell 0 1,alignx trailing");
		txtData = new JTextField();
		contentPanel.add(txtData, "cell 1 1,growx");

		JButton btnSend = new JButton("发送");
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// frame: 0x55, length, payload (6-byte address, data, checksum)
				String[] strData = txtData.getText().trim().split("\\s+");
				// Size is 2 header bytes, 6 address bytes, one byte per token, plus the checksum,
				// so "01 02 A0" gives 12 bytes. Empty input splits to one empty token, which fails
				// the pattern check.
				byte[] b = new byte[2 + 6 + strData.length + 1];
				b[0] = 0x55;
				// The length counts every byte after itself, checksum included: 12 - 2 = 10.
				b[1] = (byte) (b.length - 2);
				try {
					for (int i = 0; i < 6; i++) {
						// The first 12 characters of the address are read as six hex pairs, in
						// order.
						b[2 + i] = (byte) Integer.parseInt(address.substring(i * 2, i * 2 + 2), 16);
					}
					for (int i = 0; i < strData.length; i++) {
						// One or two hex digits per token keeps each value within a byte and
						// rejects signs such as "+1", which parseInt would accept.
						if (!strData[i].matches("[0-9A-Fa-f]{1,2}")) {
							throw new NumberFormatException(strData[i]);
						}
						b[8 + i] = (byte) Integer.parseInt(strData[i], 16);
					}
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(DlgSend.this, "请输入十六进制数据, 如: 01 02 A0", "告警", JOptionPane.ERROR_MESSAGE);
					return;
				}
				int crc = 0;
				// The checksum sums the address and data bytes, not the header or length, keeping
				// the low 8 bits: data 01 02 A0 with a zero address gives 0xA3.
				for (int i = 2; i < b.length - 1; i++) {
					crc += b[i];
				}
				b[b.length - 1] = (byte) crc;
				itf.doSend(b, b.length);
			}
		});
		contentPanel.add(btnSend, "cell 2 1");
	}
}

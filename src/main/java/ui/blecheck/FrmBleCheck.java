/*
 * Builds a Swing window that connects to a serial port, listens for received frames and lists each
 * reported device with its time, signal strength and a pass/fail result against a user-set RSSI
 * threshold. The constructor lays out the controls, starts the serial interface's own thread, and
 * then starts a polling thread that turns each frame into a table row. That thread hands every
 * update to the Swing event thread, where NodeTableModel is changed and the total, success and
 * failure counters are recomputed from it. Clicking a row opens a DlgSend for that row's address
 * over the same serial interface.
 */
package ui.blecheck;

import itf.serial.SerialItf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import tools.blecheck.Prof;

import ui.blemesh.DlgSend;
import ui.blemesh.RowRenderer;

import util.EUtil;

public class FrmBleCheck extends JFrame {

	private static final long serialVersionUID = 4394735991557907482L;

	private JPanel contentPane;
	private JTextField txtAllNum;
	private JTextField txtOkNum;
	private JTextField txtFailNum;

	private JTable mainTable;
	private NodeTableModel tableModel;
	/**
	 * Two alternating row shades, built once on first use by getTableRowColors and shared by every
	 * RowRenderer.
	 */
	private Color[] rowColors;

	private JComboBox<String> combUart;
	private JComboBox<String> combBaudrate;

	private SerialItf itf;
	private JTextField txtRssiCheck;
	/**
	 * Pass threshold for a frame's RSSI, replaced from the text field on each successful connect
	 * and read by the receive thread for every frame.
	 */
	private int rssiCheck = -45;
	/**
	 * Create the frame.
	 */
	public FrmBleCheck() {
		setTitle("BleCheck测试工具 V1.2");

		itf = new SerialItf();
		// Receive ring buffer of 10 * 1024 = 10240 bytes, set before the interface's thread starts
		// running it.
		itf.setRecvRingBuf(10 * 1024);

		Thread recvThread = new Thread(itf);
		recvThread.start();

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 1061, 847);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", "[grow]", "[][grow][]"));
		
		// Fonts are swapped in the UI defaults before the remaining components are built, so those
		// components pick up the new font.
		InitGlobalFont(new Font("微软雅黑", Font.PLAIN, 12));

		JPanel panel_2 = new JPanel();
		contentPane.add(panel_2, "cell 0 0,grow");
		panel_2.setLayout(new MigLayout("", "[][100px][][100px][][][][grow][grow]", "[]"));

		JLabel lblNewLabel_3 = new JLabel("串口:");
		panel_2.add(lblNewLabel_3, "cell 0 0,alignx trailing");

		combUart = new JComboBox<String>();
		String[] commList = SerialItf.getCommPortList();
		// With no ports found the combo stays empty; a connect attempt then gets a null port and
		// shows the failure dialog.
		if (commList != null && commList.length > 0) {
			combUart.setModel(new DefaultComboBoxModel<String>(commList));
		}
		panel_2.add(combUart, "cell 1 0,growx");

		JLabel lblNewLabel_3_1 = new JLabel("波特率:");
		panel_2.add(lblNewLabel_3_1, "cell 2 0,alignx trailing");

		combBaudrate = new JComboBox<String>();
		combBaudrate.setModel(new DefaultComboBoxModel<String>(
				new String[] { "110", "300", "600", "1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600",
						"115200", "230400", "380400", "460800", "921600" }));
		// Index 11 preselects "115200" in the list above.
		combBaudrate.setSelectedIndex(11);
		panel_2.add(combBaudrate, "cell 3 0,growx");

		JLabel lblNewLabel_4 = new JLabel("RSSI临界值:");
		panel_2.add(lblNewLabel_4, "cell 4 0,alignx trailing");

		txtRssiCheck = new JTextField();
		// The field starts from the saved profile value, which each successful connect writes
		// back.
		txtRssiCheck.setText(Prof.sharedInstance().rssi + "");
		panel_2.add(txtRssiCheck, "cell 5 0,growx");
		txtRssiCheck.setColumns(10);
		
		JPanel panel_3 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_3.getLayout();
		flowLayout_1.setAlignment(FlowLayout.RIGHT);
		panel_2.add(panel_3, "cell 8 0,grow");

		JButton btnConnect = new JButton("连接");
		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The button text doubles as the connection state: "连接" means disconnected,
				// anything else means connected.
				if (btnConnect.getText().equals("连接")) {
					String comm = (String) combUart.getSelectedItem();
					if (!EUtil.isBlank(comm)) {
						int baud = EUtil.strToi((String) combBaudrate.getSelectedItem());
						// Opens the port with 8 data bits, 1 stop bit and no parity.
						boolean state = itf.doConnect(comm, baud, 8, 1, "NONE");
						if (state) {
							// The threshold is read only after the port opens, and the field stays
							// disabled while connected, so one value applies to a whole run.
							rssiCheck = EUtil.strToi(txtRssiCheck.getText());
							txtRssiCheck.setEnabled(false);
							Prof.sharedInstance().rssi = rssiCheck;
							Prof.sharedInstance().save();
							
							btnConnect.setText("断开");
							return;
						}
					}
					// Reached both for a blank port selection and for a failed doConnect.
					JOptionPane.showMessageDialog(null, comm + "连接失败!", "告警", JOptionPane.ERROR_MESSAGE);
				} else {
					itf.doDisconnect();
					txtRssiCheck.setEnabled(true);
					btnConnect.setText("连接");
				}
			}
		});
		panel_3.add(btnConnect);

		mainTable = setupTable();
		JScrollPane scrollPane = new JScrollPane(mainTable);
		contentPane.add(scrollPane, "cell 0 1,grow");

		JPanel panel = new JPanel();
		contentPane.add(panel, "cell 0 2,grow");
		panel.setLayout(new MigLayout("", "[][][][][][][][][grow]", "[]"));

		JLabel lblNewLabel = new JLabel("测试数量:");
		panel.add(lblNewLabel, "cell 0 0,alignx trailing");

		txtAllNum = new JTextField("0");
		txtAllNum.setFocusable(false);
		txtAllNum.setEditable(false);
		panel.add(txtAllNum, "cell 1 0,growx");
		txtAllNum.setColumns(10);

		JLabel lblNewLabel_1 = new JLabel("成功数量:");
		panel.add(lblNewLabel_1, "cell 2 0,alignx trailing");

		txtOkNum = new JTextField("0");
		txtOkNum.setFocusable(false);
		txtOkNum.setEditable(false);
		panel.add(txtOkNum, "cell 3 0,growx");
		txtOkNum.setColumns(10);

		JLabel lblNewLabel_2 = new JLabel("失败数量:");
		panel.add(lblNewLabel_2, "cell 4 0,alignx trailing");

		txtFailNum = new JTextField("0");
		txtFailNum.setFocusable(false);
		txtFailNum.setEditable(false);
		txtFailNum.setColumns(10);
		panel.add(txtFailNum, "cell 5 0,growx");

		JPanel panel_1 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_1.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel.add(panel_1, "cell 8 0,grow");

		JButton btnClear = new JButton("清零");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The model is emptied first; the table then loses its child components and
				// redraws against the empty model.
				tableModel.doClean();
				mainTable.removeAll();
				mainTable.updateUI();

				txtAllNum.setText("0");
				txtOkNum.setText("0");
				txtFailNum.setText("0");
			}
		});
		panel_1.add(btnClear);

		// Runs alongside the interface's own thread and consumes the frames it delivers.
		startRecvThread();
	}

	/**
	 * Loops forever: while disconnected it sleeps 500 ms per check, and while connected it asks
	 * for one frame at a time, skipping nulls. Each frame must hold at least seven bytes: six
	 * address bytes then one RSSI byte.
	 */
	private void startRecvThread() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (!itf.isConnected()) {
						EUtil.sleep(500);
						continue;
					}
					byte[] bPL = itf.doRecvFrame();
					if (bPL != null) {
						// Bytes 0 to 5 become a 12-digit uppercase hex address, in frame order.
						String address = String.format("%02X%02X%02X%02X%02X%02X", bPL[0], bPL[1], bPL[2], bPL[3],
								bPL[4], bPL[5]);
						// The byte is signed, so 0xD3 gives -45; with the default threshold of -45
						// that frame passes, and 0xD2 (-46) fails.
						int rssi = bPL[6];

						// Model and text fields are changed only on the event thread; the captured
						// address and rssi are final copies for this frame.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								tableModel.add(address, rssi, rssi >= rssiCheck);

								// Counters are recomputed from the whole model, so an address seen
								// again replaces its row and does not raise the total.
								txtAllNum.setText(tableModel.getRowCount() + "");
								int okNum = tableModel.getTestOkNumber();
								txtOkNum.setText(okNum + "");

								int failNum = tableModel.getRowCount() - okNum;
								txtFailNum.setText(failNum + "");
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * The second shade scales each channel of the table background by 0.9 and truncates, so 255
	 * becomes 229.
	 */
	private Color[] getTableRowColors() {
		if (rowColors == null) {
			rowColors = new Color[2];
			rowColors[0] = UIManager.getColor("Table.background");
			rowColors[1] = new Color((int) (rowColors[0].getRed() * 0.9), (int) (rowColors[0].getGreen() * 0.9),
					(int) (rowColors[0].getBlue() * 0.9));
		}

		return rowColors;
	}

	/**
	 * Maps four view columns onto the model's column indices; the first three share the striped
	 * renderer, and the result column draws its Boolean as coloured text.
	 */
	protected TableColumnModel createColumnModel() {

		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		TableColumn column;

		column = new TableColumn();

		column.setModelIndex(NodeTableModel.ADDRESS_COLUMN);
		column.setHeaderValue("设备地址");
		column.setPreferredWidth(200);
		column.setCellRenderer(new RowRenderer(getTableRowColors()));
		columnModel.addColumn(column);

		column = new TableColumn();
		column.setModelIndex(NodeTableModel.TIME_COLUMN);
		column.setHeaderValue("上报时间");
		column.setPreferredWidth(200);
		column.setCellRenderer(new RowRenderer(getTableRowColors()));
		columnModel.addColumn(column);

		column = new TableColumn();
		column.setModelIndex(NodeTableModel.RSSI_COLUMN);
		column.setHeaderValue("信号强度");
		column.setPreferredWidth(50);
		column.setCellRenderer(new RowRenderer(getTableRowColors()));
		columnModel.addColumn(column);

		column = new TableColumn();
		column.setModelIndex(NodeTableModel.RESULT_COLUMN);
		column.setHeaderValue("测试结果");
		column.setPreferredWidth(50);
		column.setCellRenderer(new ResultColRender());
		columnModel.addColumn(column);

		return columnModel;
	}

	private JTable setupTable() {
		tableModel = new NodeTableModel();
		final JTable table = new JTable(tableModel);
		table.setColumnModel(createColumnModel());
		// The row sorter means view and model row indices can differ, so clicks convert the index
		// before asking the model.
		table.setAutoCreateRowSorter(true);
		table.setRowHeight(28);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setIntercellSpacing(new Dimension(0, 0));
		JTableHeader header = table.getTableHeader();
		header.setPreferredSize(new Dimension(30, 35));

		TableCellRenderer headerRenderer = header.getDefaultRenderer();
		if (headerRenderer instanceof JLabel) {
			((JLabel) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}

		table.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) { // 鼠标左键
					int idx = mainTable.getSelectedRow();
					// With no selected row the -1 is passed straight through, getNodeAddress
					// returns null, and no dialog opens.
					String addr = tableModel.getNodeAddress(idx < 0 ? idx : mainTable.convertRowIndexToModel(idx));
					if (!EUtil.isBlank(addr)) {
						DlgSend dlg = new DlgSend(itf, addr);
						dlg.setVisible(true);
					}
				}
				// Selection is cleared after every click, so each click starts with no selected
				// row.
				table.clearSelection();
			}
		});

		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				int rows = tableModel.getRowCount();
				// Scrolls to the newest row on every model change; new and re-reported addresses
				// are always appended at the end.
				Rectangle rect = table.getCellRect(rows - 1, 0, true);
				table.scrollRectToVisible(rect);
			}
		});

		return table;
	}

	/**
	 * True only when a font whose face name equals the given name can display the character '中';
	 * fonts with that name that cannot are skipped.
	 */
	private static boolean supportFont(String fontName) {
		boolean b = false;
		GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font fonts[] = e.getAllFonts();
		for (Font font : fonts) {

			String fn = font.getFontName();
			if (fn.equals(fontName)) {
				b = font.canDisplay('中');
				if (b) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If the font passes supportFont, every UI default whose value is a FontUIResource is replaced
	 * by it; otherwise the defaults are left unchanged.
	 */
	public static void InitGlobalFont(Font font) {
		if (supportFont(font.getName())) {
			FontUIResource fontRes = new FontUIResource(font);
			for (Enumeration<Object> keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof FontUIResource) {
					UIManager.put(key, fontRes);
				}
			}
		}
	}

}

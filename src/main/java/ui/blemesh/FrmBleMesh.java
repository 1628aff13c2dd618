/*
 * Builds the BLE mesh test window: a serial port and baud selector with a connect toggle, a node
 * table, and a footer of counts. Two background threads run. One runs SerialItf itself. The other
 * polls it for frames once connected, splits each frame into a 6-byte hex address and its data,
 * and hands both to NodeTableModel on the EDT. A one-second Swing Timer asks the model to expire
 * silent nodes. Both the timer and the frame path refresh the node, online and loss-rate fields
 * through updateNumbers. Clicking a row opens DlgSend for that node's address on the same serial
 * interface.
 */
package ui.blemesh;

import itf.serial.SerialItf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import ui.blecheck.FrmBleCheck;

import util.EUtil;

public class FrmBleMesh extends JFrame {

	private static final long serialVersionUID = -3011839346733297764L;

	private JPanel contentPane;
	private JTextField txtNodeNum;
	private JTextField txtOnlineNum;
	private JTextField txtLostRate;

	private JTable mainTable;
	/**
	 * Created in setupTable. It must exist before the timer and the frame thread start, since both
	 * use it.
	 */
	private NodeTableModel tableModel;
	/**
	 * Built lazily by getTableRowColors and shared by every column's renderer.
	 */
	private Color[] rowColors;

	private JComboBox<String> combUart;
	private JComboBox<String> combBaudrate;

	private SerialItf itf;
	/**
	 * Create the frame.
	 */
	public FrmBleMesh() {
		setTitle("BleMesh测试工具 V1.2");

		itf = new SerialItf();
		// The 10 * 1024 = 10240-byte receive buffer is set before the SerialItf thread starts.
		itf.setRecvRingBuf(10 * 1024);

		Thread recvThread = new Thread(itf);
		recvThread.start();

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 1061, 847);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", "[grow]", "[][grow][]"));

		FrmBleCheck.InitGlobalFont(new Font("微软雅黑", Font.PLAIN, 12));

		JPanel panel_2 = new JPanel();
		contentPane.add(panel_2, "cell 0 0,grow");
		panel_2.setLayout(new MigLayout("", "[][100px][][100px][grow]", "[]"));

		JLabel lblNewLabel_3 = new JLabel("串口:");
		panel_2.add(lblNewLabel_3, "cell 0 0,alignx trailing");

		combUart = new JComboBox<String>();
		combUart.setModel(new DefaultComboBoxModel<String>(SerialItf.getCommPortList()));
		panel_2.add(combUart, "cell 1 0,growx");

		JLabel lblNewLabel_3_1 = new JLabel("波特率:");
		panel_2.add(lblNewLabel_3_1, "cell 2 0,alignx trailing");

		combBaudrate = new JComboBox<String>();
		combBaudrate.setModel(new DefaultComboBoxModel<String>(
				new String[] { "110", "300", "600", "1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600",
						"115200", "230400", "380400", "460800", "921600" }));
		// Index 11 of the list above is "115200", the default rate.
		combBaudrate.setSelectedIndex(11);
		panel_2.add(combBaudrate, "cell 3 0,growx");

		JPanel panel_3 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_3.getLayout();
		flowLayout_1.setAlignment(FlowLayout.RIGHT);
		panel_2.add(panel_3, "cell 4 0,grow");

		JButton btnConnect = new JButton("连接");
		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The button text holds the connection state: "连接" means not connected, and "断开"
				// means connected.
				if (btnConnect.getText().equals("连接")) {
					String comm = (String) combUart.getSelectedItem();
					if (!EUtil.isBlank(comm)) {
						// The items are all numeric, so strToi never falls back to 0 here.
						int baud = EUtil.strToi((String) combBaudrate.getSelectedItem());
						if (itf.doConnect(comm, baud, 8, 1, "NONE")) {
							btnConnect.setText("断开");
							// Returning on success skips the failure dialog below. The dialog is
							// reached when no port is selected or doConnect returns false.
							return;
						}
					}
					JOptionPane.showMessageDialog(null, comm + "连接失败!", "告警", JOptionPane.ERROR_MESSAGE);
				} else {
					itf.doDisconnect();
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
		panel.setLayout(new MigLayout("", "[][][][][][][grow]", "[]"));

		panel.add(new JLabel("节点数量:"), "cell 0 0,alignx trailing");
		txtNodeNum = new JTextField("0");
		txtNodeNum.setEditable(false);
		txtNodeNum.setColumns(10);
		panel.add(txtNodeNum, "cell 1 0,growx");

		panel.add(new JLabel("在线数量:"), "cell 2 0,alignx trailing");
		txtOnlineNum = new JTextField("0");
		txtOnlineNum.setEditable(false);
		txtOnlineNum.setColumns(10);
		panel.add(txtOnlineNum, "cell 3 0,growx");

		panel.add(new JLabel("丢包率(%):"), "cell 4 0,alignx trailing");
		txtLostRate = new JTextField("0");
		txtLostRate.setEditable(false);
		txtLostRate.setColumns(10);
		panel.add(txtLostRate, "cell 5 0,growx");

		// Started only after the footer fields exist, because each received frame calls
		// updateNumbers, which writes to them.
		startRecvThread();

		// 节点超时检查
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The footer is refreshed only when checkTimeout returns true. In the tests, it
				// returns true after a node goes offline or comes back.
				if (tableModel.checkTimeout()) {
					updateNumbers();
				}
			}
		}).start();
	}

	/**
	 * Runs on the EDT: from the timer, or through invokeLater in the frame thread.
	 */
	private void updateNumbers() {
		txtNodeNum.setText(tableModel.getRowCount() + "");
		txtOnlineNum.setText(tableModel.getOnlineNumber() + "");
		txtLostRate.setText(tableModel.getLostRate() + "");
	}

	private void startRecvThread() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					// While disconnected, the loop wakes every 500 ms instead of calling
					// doRecvFrame.
					if (!itf.isConnected()) {
						EUtil.sleep(500);
						continue;
					}
					byte[] bPL = itf.doRecvFrame();
					if (bPL != null) {
						// Bytes 0 to 5 become a 12-digit uppercase hex address, such as
						// "112233445566".
						String address = String.format("%02X%02X%02X%02X%02X%02X", bPL[0], bPL[1], bPL[2], bPL[3],
								bPL[4], bPL[5]);
						// Copies from index 6 and leaves out the last byte of the frame. A 10-byte
						// frame gives 10 - 7 = 3 data bytes, taken from indexes 6 to 8.
						byte[] data = new byte[bPL.length - 7];
						System.arraycopy(bPL, 6, data, 0, data.length);

						// The model and the text fields are Swing state, so they are changed on
						// the EDT. This thread only parses the frame.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								tableModel.add(address, data);
								updateNumbers();
							}
						});
					}
				}
			}
		}).start();
	}

	private Color[] getTableRowColors() {
		if (rowColors == null) {
			rowColors = new Color[2];
			rowColors[0] = UIManager.getColor("Table.background");
			// The stripe color is each channel of the table background scaled by 0.9 and
			// truncated. For example, 255 becomes 229.
			rowColors[1] = new Color((int) (rowColors[0].getRed() * 0.9), (int) (rowColors[0].getGreen() * 0.9),
					(int) (rowColors[0].getBlue() * 0.9));
		}

		return rowColors;
	}

	private void addColumn(TableColumnModel columnModel, int modelIndex, String header, int width) {
		TableColumn column = new TableColumn();
		// The model index links this view column to a NodeTableModel column, so the view order is
		// set by the calls in createColumnModel.
		column.setModelIndex(modelIndex);
		column.setHeaderValue(header);
		column.setPreferredWidth(width);
		// Each column gets its own RowRenderer, but all of them share the one rowColors array.
		column.setCellRenderer(new RowRenderer(getTableRowColors()));
		columnModel.addColumn(column);
	}

	protected TableColumnModel createColumnModel() {
		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		addColumn(columnModel, NodeTableModel.ADDRESS_COLUMN, "节点地址", 150);
		addColumn(columnModel, NodeTableModel.TIME_COLUMN, "上报时间", 150);
		addColumn(columnModel, NodeTableModel.RECV_COLUMN, "接收包数", 60);
		addColumn(columnModel, NodeTableModel.LOST_COLUMN, "丢失包数", 60);
		addColumn(columnModel, NodeTableModel.DATA_COLUMN, "数据", 400);
		return columnModel;
	}

	private JTable setupTable() {
		tableModel = new NodeTableModel();
		final JTable table = new JTable(tableModel);
		// Replaces the columns JTable made from the model with the five headed and sized columns
		// below.
		table.setColumnModel(createColumnModel());
		table.setRowHeight(28);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With zero spacing, the renderers' row colors fill each row without gaps between cells.
		table.setIntercellSpacing(new Dimension(0, 0));
		table.getTableHeader().setPreferredSize(new Dimension(30, 35));

		table.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) { // 鼠标左键
					// The selected view row is passed straight to the model. No row sorter is set
					// on this table, so view and model rows match. A null or blank address opens
					// no dialog.
					String addr = tableModel.getNodeAddress(table.getSelectedRow());
					if (!EUtil.isBlank(addr)) {
						DlgSend dlg = new DlgSend(itf, addr);
						dlg.setVisible(true);
					}
				}
				// Selection is cleared after every click, left button or not, so clicking the same
				// row again still selects it.
				table.clearSelection();
			}
		});

		return table;
	}

}

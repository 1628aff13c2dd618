/*
 * Keeps the reported devices as an ordered list with one row per address, and exposes them as a
 * four-column table of address, report time, RSSI and test result. Re-adding an address removes
 * its old row and appends a fresh one, so the newest report is always last.
 */
package ui.blecheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import util.EUtil;

public class NodeTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -6747892985586423743L;

	public static final int ADDRESS_COLUMN = 0;
	public static final int TIME_COLUMN = 1;
	public static final int RSSI_COLUMN = 2;
	public static final int RESULT_COLUMN = 3;

	public static final int COLUMN_COUNT = 4;

	/**
	 * One report; its time is taken when the node is created, and it is shown as text through
	 * EUtil.getTimeSecString.
	 */
	public class Node {
		private String address;
		private Date time;
		private int rssi;
		private boolean result=false;
		
		Node(String address, int rssi, boolean result) {
			this.address = address;
			this.time = new Date();
			this.rssi = rssi;
			this.result = result;
		}

		public String getAddress() {
			return address;
		}

		public String getTime() {
			String strTime = EUtil.getTimeSecString(this.time);
			return strTime;
		}

		public int getRssi() {
			return rssi;
		}
		
		public Boolean getTestOK() {
			return result;
		}
	}

	private final List<Node> nodeList = new ArrayList<Node>();

	/**
	 * Linear search by exact address; returns -1 when absent.
	 */
	private int find(String address) {
		for (int i = 0; i < nodeList.size(); i++) {
			Node node = nodeList.get(i);
			if (node.address.equals(address)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Example: with rows [A, B, C], adding B removes row 1, fires a delete, then appends at index
	 * 2, giving [A, C, B] with a new time and result.
	 */
	public void add(String address, int rssi, boolean result ) {
		int idx = find(address);

		if (idx < 0) {
			idx = nodeList.size();

			nodeList.add(new Node(address, rssi,result));
			fireTableRowsInserted(idx, idx);
		} else {
			nodeList.remove(idx);
			fireTableRowsDeleted(idx, idx);
			idx = nodeList.size();

			nodeList.add(new Node(address, rssi,result));
			fireTableRowsInserted(idx, idx);
		}

	}

	/**
	 * Fires one data-changed event after emptying, rather than one event per removed row.
	 */
	public void doClean() {
		while(nodeList.size()>0) {
			nodeList.remove(0);
		}
		fireTableDataChanged();
	}

	public int getTestOkNumber() {
		int num =0;
		for(int i =0;i<nodeList.size();i++) {
			Node node = nodeList.get(i);
			if(node.result) {
				num++;
			}
		}
		
		return num;
	}
	
	/**
	 * Returns null for any out-of-range index, including -1, which callers use to mean no
	 * selection.
	 */
	public String getNodeAddress(int idx) {
		if(idx >= 0 && idx<nodeList.size()) {
			return nodeList.get(idx).address;
		}
		return null;
	}

	@Override
	public int getRowCount() {
		return nodeList.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Node node = nodeList.get(row);

		switch (column) {
		case ADDRESS_COLUMN:
			return node.getAddress();
		case TIME_COLUMN:
			return node.getTime();
		case RSSI_COLUMN:
			return node.getRssi();
		case RESULT_COLUMN:
			return node.getTestOK();
		default:
			// Unreachable while COLUMN_COUNT is 4.
			return null;
		}
	}
}

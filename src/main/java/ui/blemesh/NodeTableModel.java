/*
 * Keeps one table row per mesh node address, fed by add() with each received payload, and shows
 * address, last-seen time, received count, lost count and payload hex. A periodic caller is
 * expected to run checkTimeout(), which flips nodes between online and offline using each node's
 * last update time and a timeout from Prof, counting one loss per drop. getOnlineNumber() and
 * getLostRate() summarise the same list for status display.
 */
package ui.blemesh;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import tools.blemesh.Prof;

import util.EUtil;

public class NodeTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -6747892985586423743L;
	
	public static final int ADDRESS_COLUMN = 0;
	public static final int TIME_COLUMN = 1;
	public static final int RECV_COLUMN = 2;
	public static final int LOST_COLUMN = 3;
	public static final int DATA_COLUMN = 4;
	public static final int COLUMN_COUNT = 5;
	
	/**
	 * Per-address state; time and strData are refreshed on every packet, while recvPacks and
	 * online are changed by the outer model.
	 */
	public class Node {
		private String address;
		private Date time;
		private String strData;
		private boolean online = true;
		private int recvPacks = 0;
		private int lostPacks = 0;
		
		Node(String address, byte[] data){
			this.address = address;
			// A new node starts at one received packet because it is created from its first
			// payload; later packets are counted in add().
			recvPacks = 1;
			_update(data);
		}

		/**
		 * Stamps the current time and renders the payload as space-separated uppercase hex, e.g.
		 * {0x0A, 0xFF} gives "0A FF"; an empty array gives "".
		 */
		private void _update(byte[] data) {
			time = new Date();
			strData = "";
			for(int i=0;i<data.length;i++) {
				strData += String.format("%02X ", data[i]);
			}
			strData = strData.trim();
		}
		
		public void incLost() {
			lostPacks ++;
		}

		public void update(byte[] data) {
			_update(data);
		}

		public String getAddress() {
			return this.address;
		}

		public String getTime() {
			String strTime = EUtil.getTimeSecString(this.time);
			return strTime;
		}

		public String getStrData() {
			return this.strData;
		}

		public boolean isOnline() {
			return online;
		}

		public int getRecvPacks() {
			return recvPacks;
		}

		public int getLostPacks() {
			return lostPacks;
		}
		
	}
	
	private final List<Node> nodeList = new ArrayList<>();
	
	/**
	 * Linear scan by exact address match; returns the row index or -1 when absent.
	 */
	private int find(String address) {
		for(int i=0;i<nodeList.size();i++) {
			Node node = nodeList.get(i);
			if(node.address.equals(address))
				return i;
		}
		return -1;
	}
	
	/**
	 * Either appends a row and fires an insert, or refreshes an existing row's time and data,
	 * bumps its received count and fires an update for that row only.
	 */
	public void add(String address, byte[] data) {
		int idx = find(address);
		if(idx < 0) {
			idx = nodeList.size();
			nodeList.add(new Node(address, data));
			
			fireTableRowsInserted(idx, idx);
		}
		else {
			Node node = nodeList.get(idx);
			node.update(data);
			node.recvPacks ++;
			fireTableRowsUpdated(idx, idx);
		}
	}
	
	public int getOnlineNumber() {
		int num = 0;
		for(int i=0;i<nodeList.size();i++) {
			Node node = nodeList.get(i);
			if(node.online)
				num++;
		}
		return num;
	}
	
	public String getNodeAddress(int idx) {
		if(idx < nodeList.size()) {
			Node node = nodeList.get(idx);
			return node.address;
		}
		return null;
	}
	
	/**
	 * A node goes offline once its last update is older than the timeout, adding one lost packet
	 * per drop rather than per elapsed interval; it comes back online only after add() refreshes
	 * its time. Returns whether any row changed.
	 */
	public boolean checkTimeout() {
		boolean update = false;
		
		for(int i=0;i<nodeList.size();i++) {
			Node node = nodeList.get(i);
			
			long lTime = node.time.getTime();
			long lNow = EUtil.getNowMillis();
			long timeout = Prof.sharedInstance().timeout; //ms
			if(node.online) {
				System.out.println("timeout::"+lNow+" vs "+lTime+",delt="+((lNow - lTime)/1000));
				if(lNow - lTime > timeout) {
					node.online = false;
					node.incLost();
					update = true;
				}
			}
			else {
				if(lNow - lTime < timeout) {
					node.online = true;
					update = true;
				}
			}
		}
		
		// update can only be true when at least one node exists, so size-1 is never negative here.
		if(update) {
			fireTableRowsUpdated(0,nodeList.size()-1);
		}
		
		return update;
	}
	
	public double getLostRate() {
		int recved = 0;
		int lost = 0;
		
		for(int i=0;i<nodeList.size();i++) {
			Node node = nodeList.get(i);
			
			recved += node.recvPacks;
			lost += node.lostPacks;
		}
		
		// Integer percentage truncated before widening, e.g. 2 received and 1 lost gives 100/3 =
		// 33, returned as 33.0; no nodes or no packets give 0.
		double rate = (recved + lost) == 0 ? 0 : lost*100 / (recved + lost);
		return rate;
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
		switch(column) {
		case ADDRESS_COLUMN:
			return node.getAddress();
		case TIME_COLUMN:
			return node.getTime();
		case RECV_COLUMN:
			return node.getRecvPacks();
		case LOST_COLUMN:
			return node.getLostPacks();
		case DATA_COLUMN:
			return node.getStrData();
		// Any column index outside the five defined constants yields an empty cell.
		default:
			return null;
		}
	}

}

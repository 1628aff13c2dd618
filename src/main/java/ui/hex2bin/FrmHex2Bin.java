/*
 * Swing window that lets the user pick an input text file and an output path, stores both in the
 * Prof singleton, and converts the input into a binary file. Selecting or refreshing the input
 * shows its last-modified time. Conversion reads the input line by line, turns each parseable hex
 * line into four big-endian bytes in a fixed 8192-byte zero-filled buffer, and hands that buffer
 * to EUtil.fileSaveByte. The constructor first installs a global UI font, then builds the fields,
 * then fills them from the paths saved in Prof.
 */
package ui.hex2bin;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;

import tools.hex2bin.Prof;

import util.EUtil;
import util.MFileReadLine;

public class FrmHex2Bin extends JFrame {

	private static final long serialVersionUID = 6522907332178977802L;
	private JPanel contentPane;
	private JTextField txtInput;
	private JTextField txtOutput;
	private JTextField txtUpdateTime;

	/**
	 * Create the frame.
	 */
	public FrmHex2Bin() {
		setTitle("Hex文件转Bin文件工具");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 750, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		// Runs before any component is created so that labels, fields and buttons built below pick
		// up the replaced UIManager font defaults.
		InitGlobalFont(new Font("微软雅黑", Font.PLAIN, 12));
		
		JLabel lblNewLabel = new JLabel("输入Hex文件：");
		lblNewLabel.setBounds(14, 24, 103, 18);
		contentPane.add(lblNewLabel);
		
		txtInput = new JTextField();
		txtInput.setBounds(131, 21, 539, 24);
		contentPane.add(txtInput);
		txtInput.setColumns(10);
		
		JButton btnInputSelect = new JButton("...");
		btnInputSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String fileName = txtInput.getText();
				fileName = fileSelect(fileName);
				if(fileName != null) {
					File inFile = new File(fileName);
					// The path is saved to Prof only when it names an existing regular file;
					// otherwise the field and time stay unchanged.
					if(inFile != null && inFile.isFile()) {
						Prof.getInstance().setInputFile(fileName);
						txtInput.setText(fileName);
						long ms = inFile.lastModified();
						Date date = new Date(ms);
						String strDate = EUtil.getTimeSecString(date);
						txtUpdateTime.setText(strDate);
					}
				}
			}
		});
		btnInputSelect.setBounds(684, 20, 34, 27);
		contentPane.add(btnInputSelect);
		
		JLabel lblBin = new JLabel("生成Bin文件：");
		lblBin.setBounds(14, 61, 103, 18);
		contentPane.add(lblBin);
		
		txtOutput = new JTextField();
		txtOutput.setColumns(10);
		txtOutput.setBounds(131, 58, 539, 24);
		contentPane.add(txtOutput);
		
		JButton btnOutputSelect = new JButton("...");
		btnOutputSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String fileName = txtOutput.getText();
				fileName = fileSelect(fileName);
				// No existence check here, since the output file may not exist yet.
				if(fileName != null) {
					Prof.getInstance().setOutputFile(fileName);
					txtOutput.setText(fileName);
				}
			}
		});
		btnOutputSelect.setBounds(684, 57, 34, 27);
		contentPane.add(btnOutputSelect);
		
		JLabel lblNewLabel_1 = new JLabel("输入文件更新时间：");
		lblNewLabel_1.setBounds(14, 122, 156, 18);
		contentPane.add(lblNewLabel_1);
		
		txtUpdateTime = new JTextField();
		txtUpdateTime.setEditable(false);
		txtUpdateTime.setBounds(169, 119, 156, 24);
		contentPane.add(txtUpdateTime);
		txtUpdateTime.setColumns(10);
		
		JButton btnQuit = new JButton("退出");
		btnQuit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		btnQuit.setBounds(627, 213, 91, 27);
		contentPane.add(btnQuit);
		
		JButton btnConvert = new JButton("转换");
		btnConvert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (doConvert()) {
					JOptionPane.showMessageDialog(null, "转换完成!", "提示", JOptionPane.PLAIN_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(null, "转换失败!", "告警", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		btnConvert.setBounds(522, 213, 91, 27);
		contentPane.add(btnConvert);
		
		// Restores the last-used paths; the update time is shown only if the saved input still
		// names a regular file.
		String inFileName = Prof.getInstance().getInputFile();
		txtInput.setText(inFileName);
		if(!EUtil.isBlank(inFileName)) {
			File inFile = new File(inFileName);
			if(inFile != null && inFile.isFile()) {
				long ms = inFile.lastModified();
				Date date = new Date(ms);
				String strDate = EUtil.getTimeSecString(date);
				txtUpdateTime.setText(strDate);
			}
		}
		txtOutput.setText(Prof.getInstance().getOutputFile());
		
		JButton btnRefresh = new JButton("刷新时间");
		// Re-reads the modification time from whatever path is currently typed, so edits made
		// outside the chooser are also covered.
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String inFileName = txtInput.getText();
				if(!EUtil.isBlank(inFileName)) {
					File inFile = new File(inFileName);
					if(inFile != null && inFile.isFile()) {
						long ms = inFile.lastModified();
						Date date = new Date(ms);
						String strDate = EUtil.getTimeSecString(date);
						txtUpdateTime.setText(strDate);
					}
				}
			}
		});
		btnRefresh.setBounds(335, 118, 103, 27);
		contentPane.add(btnRefresh);
	}
	
	/**
	 * Opens the chooser at the given path, or at data/hex2bin/ under the work home when the field
	 * is blank, and returns the chosen file's absolute path or null when nothing was selected.
	 */
	private String fileSelect(String fileName)
	{
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if(EUtil.isBlank(fileName)) {
			String workHome = EUtil.getWorkHome();
			fileName = workHome+"/data/hex2bin/";
		}
		File dir = new File(fileName);
		jfc.setCurrentDirectory(dir);
		jfc.showDialog(new JLabel(), "选择");
		File file = jfc.getSelectedFile();
		if (file != null) {
			String name = file.getAbsolutePath();
			return name;
		}
		return null;
	}
	
	/**
	 * Uses the paths in the text fields, not those in Prof. Returns false without writing anything
	 * when the input is not a regular file; otherwise the result is whatever fileSaveByte reports.
	 */
	private boolean doConvert() {
		String inputFile = txtInput.getText();
		String outputFile = txtOutput.getText();
		
		File inFile = new File(inputFile);
		byte[] b = new byte[8192];
		int idx = 0;
		for(int i=0;i<b.length;i++)
			b[i]= 0;
		
		if(inFile != null && inFile.isFile()) {
			MFileReadLine mfrl = new MFileReadLine();
			mfrl.open(inputFile);
			String strLine = mfrl.readLine();
			System.out.println(strLine);
			// 8192 is a multiple of four, so the loop stops after exactly 2048 stored values and
			// the four writes below never run past the buffer.
			while(strLine != null && idx < b.length) {
				Long d = EUtil.strHexToLong(strLine);
				// Lines that do not parse are skipped and take no space in the buffer.
				if(d != null)
				{
					System.out.println(String.format("%X", d));
					// Most significant byte first: a value 0x12345678 is stored as 12 34 56 78.
					b[idx++] = (byte) (((d>>24) & 0xFF));
					b[idx++] = (byte) (((d>>16) & 0xFF));
					b[idx++] = (byte) (((d>>8) & 0xFF));
					b[idx++] = (byte) (((d>>0) & 0xFF));
				}
				
				strLine = mfrl.readLine();
			}
			
			mfrl.close();
			// The whole buffer is passed on, so unused space after the last value remains zero
			// bytes.
			return EUtil.fileSaveByte(outputFile, b);
		}
		return false;
	}

	/**
	 * True only if an installed font has exactly this face name and can display a Chinese
	 * character, which the labels in this window need.
	 */
	private static boolean supportFont(String fontName)
	{
		GraphicsEnvironment e = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		Font[] fonts = e.getAllFonts();
		for (Font font : fonts)
		{
			String fn = font.getFontName();
			if (fn.equals(fontName))
			{
				boolean b = font.canDisplay('中');
				if (b)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Swaps every UIManager default that currently holds a FontUIResource for the given font; when
	 * the font is unsupported, the look-and-feel fonts are left as they are.
	 */
	private static void InitGlobalFont(Font font)
	{
		if (supportFont(font.getName()))
		{
			FontUIResource fontRes = new FontUIResource(font);
			for (Enumeration<Object> keys = UIManager.getDefaults().keys(); keys
					.hasMoreElements();)
			{
				Object key = keys.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof javax.swing.plaf.FontUIResource)
				{
					UIManager.put(key, fontRes);
				}
			}
		}
	}

}

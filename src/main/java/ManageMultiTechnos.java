/*
 * Builds one Swing window that connects over JDBC to a source and a target database, lists the
 * catalogs and schemas of each, and fills two one-column tables with statement text that
 * ReverseTable produces for the chosen source schema and catalog. Two files read at startup feed
 * the technology combo boxes and their default driver class and URL, and the type-mapping tables
 * are kept in static fields behind getters. Connection state lives in the static connSrc and
 * connTrg fields. The target Connexion button stays disabled until a source connection succeeds,
 * and disconnecting the source first disconnects the target. Execute runs every target row on
 * connTrg, and Export writes source metadata and both tables to a chosen file.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ManageMultiTechnos {

	/**
	 * Type-mapping table built from DataTypeMatrix.csv in main and returned by getdicoDt; it stays
	 * null until main has read the file.
	 */
	private static Hashtable<Object, Object> dicoDtin = null;
	/**
	 * Keyed by first and third field of each DataTypeMatrix.csv line joined with "-", holding the
	 * fourth field; returned by getdicoDtSrc.
	 */
	private static Hashtable<Object, String> dicoDtSrcAll =null;
	/**
	 * Target Connexion button, kept here so the source button's listener can reach it through
	 * getbtCxTrg; main stores it before the frame is shown, so no listener sees null.
	 */
	private static JButton btCxTrgin = null;
	/**
	 * Last technology names picked in the source and target combos; the target catalog and schema
	 * are set by the target combos and reset to the text "null" on target disconnect.
	 */
	private static String srcTechnoSelected = null;
	private static String trgTechnoSelected = null;
	private static String trgCatalogSelected = null;
	private static String trgSchemaSelected = null;
	/**
	 * Both cursors are shared by every listener, which sets the wait cursor on entry and restores
	 * the default on each exit path.
	 */
	private static Cursor waitCursor = new Cursor(java.awt.Cursor.WAIT_CURSOR);
	private static Cursor defaultCursor = new Cursor(java.awt.Cursor.DEFAULT_CURSOR);


	/**
	 * Set by connectDatabase (type 1 and type 2). They stay null until the first connection, and
	 * after disconnectDatabase they still reference the closed Connection.
	 */
	static Connection connSrc = null;
	static Connection connTrg = null;

	static GraphicsConfiguration gc;

	public static void main(String[] args) throws UnsupportedLookAndFeelException {
		
		// Looks for an installed look and feel named Nimbus and swallows any failure; the steps
		// right after install Nimbus directly in any case.
		try {
		    for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
		        if ("Nimbus".equals(info.getName())) {
		            javax.swing.UIManager.setLookAndFeel(info.getClassName());
		            break;
		        }
		    }
		} catch (Exception e) {
		}
		javax.swing.plaf.nimbus.NimbusLookAndFeel laf = new javax.swing.plaf.nimbus.NimbusLookAndFeel();
		UIManager.setLookAndFeel(laf);
		// Registers an 18-point Dialog font as the default font in the Nimbus defaults.
		laf.getDefaults().put("defaultFont", new Font(Font.DIALOG, Font.PLAIN, 18));

		
		
		// Shared by the listeners: the catalog and schema calls return ResultSets read at column
		// 1, and reverseTable_getName with flag 1 feeds the source table and flag 2 the target
		// table.
		ReverseMetadata  metadata = new ReverseMetadata ();
		ReverseTable  reverseTable = new ReverseTable();

		// Both models have exactly one column; Execute reads column 0 of each target row, and
		// Export writes every cell.
		final DefaultTableModel modelSrc = new DefaultTableModel(new Object[][] {},
				new Object[] { "Syntaxe Create Table/Index" });
		final DefaultTableModel modelTrg = new DefaultTableModel(new Object[][] {},
				new Object[] { "Syntaxe Create Table/Index" });

		JPanel panelBt = new JPanel();
		final JButton btExecute = new JButton("Execute");
		final JButton btExit = new JButton("Exit");
		final JButton btExport = new JButton("Export");

		final JTable tableauSrc = new JTable(modelSrc);
		final JTable tableauTrg = new JTable(modelTrg);

		tableauSrc.setRowHeight(40);
		tableauTrg.setRowHeight(40);

		TableColumn column = tableauSrc.getColumnModel().getColumn(0);
		column.setPreferredWidth(1000);

		TableColumn columnTrg = tableauTrg.getColumnModel().getColumn(0);
		columnTrg.setPreferredWidth(1000);

		JScrollPane spSrc = new JScrollPane(tableauSrc);
		tableauSrc.setAutoscrolls(true); 
		// With auto-resize off, the column width (1000 here, 10000 after a reload) can exceed the
		// 1000 by 450 viewport, so the always-visible horizontal bar can scroll long statements.
		tableauSrc.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		int sizeTabl = 1000;
		int sizeTabv=450;
		spSrc.setPreferredSize(new Dimension(sizeTabl, sizeTabv));
		spSrc.setMinimumSize(new Dimension(sizeTabl, sizeTabv));
		spSrc.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		spSrc.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS); 

		JScrollPane spTrg = new JScrollPane(tableauTrg);
		tableauTrg.setAutoscrolls(true); 
		tableauTrg.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		spTrg.setPreferredSize(new Dimension(sizeTabl, sizeTabv));
		spTrg.setMinimumSize(new Dimension(sizeTabl, sizeTabv));
		spTrg.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		spTrg.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);


		// Screen size is applied to the frame near the end of main.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double width = screenSize.getWidth();
		double height = screenSize.getHeight();

		String driversList = "drivers.csv";
		String DataTypeSrcTrg = "DataTypeMatrix.csv";


		Dictionary<String, String> dicoTechno = new Hashtable<String, String>();
		Dictionary<String, Object> dicoDrivers = new Hashtable<String, Object>();
		Hashtable<Object, Object> dicoDt = new Hashtable<Object, Object>();
		Hashtable<Object, String> dicoDtSrc = new Hashtable<Object, String>();

		TreeMap<String, String> tm = new TreeMap<String, String>();

		// Each DataTypeMatrix.csv line is split on ";" and needs at least eight fields. All
		// indexes are evaluated before the first put, so a shorter line throws, is caught and is
		// skipped whole. Example "A;B;C;D;E;F;G;H" gives dicoDt "A-C-E" to "E-F-G-H-D", dicoTechno
		// and tm A to B, and dicoDtSrc "A-C" to D. A later line with the same key overwrites the
		// earlier one. If the file cannot be read, the error is printed and every map stays empty,
		// which leaves both technology combos empty.
		try (BufferedReader br = Files.newBufferedReader(Paths.get(DataTypeSrcTrg))) {

			String line;
			while ((line = br.readLine()) != null) {
				String[] res = line.split(";");
				try {
					dicoDt.put(res[0]+"-"+res[2]+"-"+res[4], res[4]+"-"+res[5]+"-"+res[6]+"-"+res[7]+"-"+res[3]);
					dicoTechno.put(res[0],res[1]);
					dicoDtSrc.put(res[0]+"-"+res[2],res[3]);
					// tm is a TreeMap, so the combos later receive one entry per distinct first
					// field, in sorted order.
					tm.put(res[0], res[1]);
				}catch (Exception e) { 

				}
			} 
		} catch (IOException ioe) { System.err.format("IOException: %s%n", ioe);} 
		// Publishes both tables through the static fields before any window exists.
		setdicoDt(dicoDt);
		setdicoDtSrc(dicoDtSrc);



		try (BufferedReader br = Files.newBufferedReader(Paths.get(driversList))) {

			String line;
			while ((line = br.readLine()) != null) {
				String[] res = line.split("@@");
				try {
					dicoDrivers.put(res[0], res[1]+"-"+res[2]);
				}catch (Exception e) { 
				}
			} 
		} catch (IOException ioe) { System.err.format("IOException: %s%n", ioe);} 


		final JFrame frame = new JFrame();

		// Combos start empty and are filled after all listeners are attached.
		Object[] elements = new Object[0]; 
		Object[] catalogSrc = new Object[0]; 
		Object[] schemaSrc = new Object[0]; 
		Object[] catalogTrg = new Object[0]; 
		Object[] schemaTrg = new Object[0]; 

		JPanel panelFinalLeft = new JPanel();
		panelFinalLeft.setLayout(new GridBagLayout());

		JPanel panelFinalLeft1 = new JPanel();
		panelFinalLeft1.setLayout(new GridBagLayout());

		// One constraints object is reused for every cell; GridBagLayout copies it on each add, so
		// changing it afterward does not move components already added. Label cells get ipadx 120
		// (200 minus 80), and most field cells get 200.
		final GridBagConstraints cc = new GridBagConstraints();

		int x = 0;
		int y = 0;

		cc.gridx = x;
		cc.gridy = y;
		int ipadxInt = 200;
		int reduce = 80;
		cc.ipadx = ipadxInt-reduce;
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.anchor = GridBagConstraints.LINE_START;

		
		// Source panel rows: 0 technology, 1 driver, 2 URL, 3 user, 4 password, 5 catalog, 6
		// schema, 7 Connexion button.
		final JLabel lblSel = new JLabel("Select source :");
		panelFinalLeft.add(lblSel, cc);

		final JComboBox<Object> comboTechnoSrc = new JComboBox<Object>(elements);
		cc.gridx = 1;
		cc.gridy = y;
		cc.ipadx = ipadxInt;
		panelFinalLeft.add(comboTechnoSrc, cc);



		String technoDriverSrc = "";
		final JLabel lblDriverSrc = new JLabel("Driver :");
		final JTextField txtDriverSrc = new JTextField(technoDriverSrc);

		String technoUrlSrc = "";
		final JLabel lblUrlSrc = new JLabel("Url :");
		final JTextField txtUrlSrc = new JTextField(technoUrlSrc);

		cc.gridx = x;
		cc.gridy = 1;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft.add(lblDriverSrc, cc);
		cc.gridx = x + 1;
		cc.gridy = 1;
		cc.ipadx = ipadxInt;

		panelFinalLeft.add(txtDriverSrc, cc);
		cc.gridx = x;
		cc.gridy = 2;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft.add(lblUrlSrc, cc);
		cc.gridx = x + 1;
		cc.gridy = 2;
		cc.ipadx = ipadxInt-reduce;
		
		panelFinalLeft.add(txtUrlSrc, cc);

		String userSrc = "ogg";
		final JLabel lblUserSrc = new JLabel("User :");
		final JTextField txtUserSrc = new JTextField(userSrc);

		String pwdSrc = "ogg";
		final JLabel lblPwdSrc = new JLabel("Password :");
		final JPasswordField pwdFieldSrc = new JPasswordField(pwdSrc);
		cc.gridx = x;
		cc.gridy = 3;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft.add(lblUserSrc, cc);
		cc.gridx = x + 1;
		cc.gridy = 3;
		cc.ipadx = ipadxInt;
		panelFinalLeft.add(txtUserSrc, cc);
		cc.gridx = x;
		cc.gridy = 4;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft.add(lblPwdSrc, cc);
		cc.gridx = x + 1;
		cc.gridy = 4;
		cc.ipadx = ipadxInt;
		panelFinalLeft.add(pwdFieldSrc, cc);

		final JLabel lblCatalogSrc = new JLabel("Catalog :");
		final JComboBox<Object> catalogSrcCb = new JComboBox<Object>(catalogSrc);
		cc.gridx = x;
		cc.gridy = 5;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft.add(lblCatalogSrc, cc);
		cc.gridx = x + 1;
		cc.gridy = 5;
		cc.ipadx = ipadxInt;
		panelFinalLeft.add(catalogSrcCb, cc);

		
		final JLabel lblSchemaSrc = new JLabel("Schema :");
		final JComboBox<Object> schemaSrcCb = new JComboBox<Object>(schemaSrc);
		cc.gridx = x;
		cc.gridy = 6;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft.add(lblSchemaSrc, cc);
		cc.gridx = x + 1;
		cc.gridy = 6;
		cc.ipadx = ipadxInt;
      	panelFinalLeft.add(schemaSrcCb, cc);

		// Runs on every schema selection change, including the one caused when the connect handler
		// adds the first item to the empty combo. String.valueOf turns an empty selection into the
		// text "null", and that text is what reverseTable_getName receives.
		schemaSrcCb.addActionListener(

				new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						frame.setCursor(waitCursor);

						String schema = String.valueOf(schemaSrcCb.getSelectedItem());
						String catalog = String.valueOf(catalogSrcCb.getSelectedItem());

						ArrayList<String> dataNew =null;
						DefaultTableModel resultModel = (DefaultTableModel)tableauSrc.getModel();

						try {
							dataNew = reverseTable.reverseTable_getName(connSrc,schema, catalog, 1);
						} catch (SQLException e1) {
							System.out.println(e1.getMessage());
						}
						// Rows are cleared before the null check, so a failed source query leaves
						// an empty source table and returns without touching the target table.
						resultModel.setRowCount(0); 
						if (dataNew == null ) {
							frame.setCursor(defaultCursor);
							return;
						}

						for (String s : dataNew) {
							resultModel.addRow(new Object[]{s});

						}

						// A 10000-pixel width keeps long statements from being cut off in the
						// cell.
						TableColumn column = tableauSrc.getColumnModel().getColumn(0);
						column.setPreferredWidth(10000);
						tableauSrc.setModel(resultModel);
						resultModel.fireTableDataChanged();

						try {
							resultModel = (DefaultTableModel)tableauTrg.getModel();
							// The target table is also built from connSrc and the source schema
							// and catalog, with flag 2.
							dataNew = reverseTable.reverseTable_getName(connSrc,schema, catalog, 2);
							resultModel.setRowCount(0); 
							for (String s : dataNew) {
								resultModel.addRow(new Object[]{s});
							}
							tableauTrg.setModel(resultModel);
							resultModel.fireTableDataChanged();


							column = tableauTrg.getColumnModel().getColumn(0);
							column.setPreferredWidth(10000);
							tableauTrg.setModel(resultModel);
							resultModel.fireTableDataChanged();
						} catch (SQLException e1) {
							e1.printStackTrace();
							

						}
						frame.setCursor(defaultCursor);

					}


				}

				);

		// Mirrors the schema listener; both read both source combos, so a change to either
		// rebuilds the two tables from the current catalog and schema pair.
		catalogSrcCb.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				frame.setCursor(waitCursor);

				String schema = String.valueOf(schemaSrcCb.getSelectedItem());
				String catalog = String.valueOf(catalogSrcCb.getSelectedItem());

				ArrayList<String> dataNew =null;
				DefaultTableModel resultModel = (DefaultTableModel)tableauSrc.getModel();

				try {
					dataNew = reverseTable.reverseTable_getName(connSrc,schema, catalog, 1);
				} catch (SQLException e1) {
					e1.printStackTrace();

				}
				resultModel.setRowCount(0); 
				if (dataNew == null ) {
					frame.setCursor(defaultCursor);
					return;
				}
				for (String s : dataNew) {
					resultModel.addRow(new Object[]{s});

				}

				TableColumn column = tableauSrc.getColumnModel().getColumn(0);
				column.setPreferredWidth(10000);
				tableauSrc.setModel(resultModel);
				resultModel.fireTableDataChanged();

				try {
					resultModel = (DefaultTableModel)tableauTrg.getModel();
					dataNew = reverseTable.reverseTable_getName(connSrc,schema, catalog, 2);
					resultModel.setRowCount(0); 
					for (String s : dataNew) {
						resultModel.addRow(new Object[]{s});

					}
					tableauTrg.setModel(resultModel);
					resultModel.fireTableDataChanged();

					column = tableauTrg.getColumnModel().getColumn(0);
					column.setPreferredWidth(10000);
					tableauTrg.setModel(resultModel);
					resultModel.fireTableDataChanged();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				frame.setCursor(defaultCursor);	

			}	

		}
				);  


		// Alt+C triggers this button. Its caption decides whether a click connects or disconnects.
		final JButton btCxSrc = new JButton("Connexion");
		btCxSrc.setMnemonic( KeyEvent.VK_C );
		cc.gridx = x+1;
		cc.gridy = 7;

		cc.ipadx = ipadxInt;
		panelFinalLeft.add(btCxSrc, cc);

		btCxSrc.addActionListener(new ActionListener() {
			public
			void actionPerformed(ActionEvent e)
			{

				frame.setCursor(waitCursor);
				String res = btCxSrc.getText();
				if (res == "Connexion" ) {
					try {
						// Type 1 stores the new connection in connSrc. The catalogs are then
						// loaded before the schemas, and each addItem can fire the combo listeners
						// with only part of the list present.
						ManageMultiTechnos.connectDatabase(txtUserSrc.getText(), pwdFieldSrc.getPassword(), txtDriverSrc.getText(), txtUrlSrc.getText(), 1);
						
						ResultSet srcMd = metadata.reverseMetadata_getCatalog(connSrc);
						
						while (srcMd.next()) {
							catalogSrcCb.addItem(srcMd.getString(1));
						}
						srcMd.close();

						srcMd = metadata.reverseMetadata_getSchema(connSrc);
						
						while (srcMd.next()) {
							schemaSrcCb.addItem(srcMd.getString(1));
						}
						srcMd.close();
						
						// The target can only connect once a source connection and its metadata
						// have loaded without error.
						JButton btCxTrg = getbtCxTrg();
						btCxTrg.setEnabled(true);
						
					} catch (ClassNotFoundException | SQLException e1) {
						// On failure the button keeps its Connexion caption and the technology
						// combo stays enabled, so the user can correct the fields and retry.
						errorMessage("Connexion Source Error" , e1.getMessage());
						frame.setCursor(defaultCursor);
						return;
					}
					btCxSrc.setText("Disconnect");
					// Locks the source technology while connected, so the driver and URL fields
					// cannot be refilled from another technology.
					comboTechnoSrc.setEnabled(false);
					frame.setCursor(defaultCursor);

				} else {
					btCxSrc.setText("Connexion");
					JButton btCxTrg = getbtCxTrg();
					// An open target is disconnected first, which closes connTrg.
					if (btCxTrg.getText().equals("Disconnect")) btCxTrg.doClick();
					btCxTrg.setEnabled(false);
					btCxTrg.setText("Connexion");
					comboTechnoSrc.setEnabled(true);
					// The source combos are emptied while connSrc is still open; the connection is
					// closed only afterward.
					catalogSrcCb.removeAllItems();
					schemaSrcCb.removeAllItems();
					frame.setCursor(defaultCursor);
					try {
						frame.setCursor(waitCursor);
						disconnectDatabase(1);
						frame.setCursor(defaultCursor);
					} catch ( ClassNotFoundException | SQLException e1) {
						frame.setCursor(defaultCursor);
						e1.printStackTrace();
					}


				}

			}

		}
				);  



		
		
		// Target panel uses the same rows 0 to 7 as the source panel.
		final JLabel lblSelectTrg = new JLabel("Select target :");
		final JComboBox<Object> comboTechnoTrg = new JComboBox<Object>(elements);

		cc.gridx = x;
		cc.gridy = y;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft1.add(lblSelectTrg, cc);
		cc.gridx = x+1;
		cc.gridy = y;
		cc.ipadx = ipadxInt;

		panelFinalLeft1.add(comboTechnoTrg, cc);


		String technoDriverTrg = "";
		final JLabel lblDriverTrg = new JLabel("Driver :");
		final JTextField txtDriverTrg = new JTextField(technoDriverTrg);
		cc.gridx = x;
		cc.gridy = 1;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft1.add(lblDriverTrg, cc);
		cc.gridx = x+1;
		cc.gridy = 1;
		cc.ipadx = ipadxInt;

		panelFinalLeft1.add(txtDriverTrg, cc);

		String technoUrlTrg = "";
		final JLabel lblUrlTrg = new JLabel("Url :");
		final JTextField txtUrlTrg = new JTextField(technoUrlTrg);
		cc.gridx = x;
		cc.gridy = 2;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft1.add(lblUrlTrg, cc);
		cc.gridx = x+1;
		cc.gridy = 2;
		cc.ipadx = ipadxInt;

		panelFinalLeft1.add(txtUrlTrg, cc);

		String userTrg = "ogg";
		final JLabel lblUserTrg = new JLabel("User :");
		final JTextField txtUserTrg = new JTextField(userTrg);
		cc.gridx = x;
		cc.gridy = 3;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft1.add(lblUserTrg, cc);
		cc.gridx = x+1;
		cc.gridy = 3;
		cc.ipadx = ipadxInt;

		panelFinalLeft1.add(txtUserTrg, cc);

		String pwdTrg = "ogg";
		final JLabel lblPwdTrg = new JLabel("Password :");
		final JPasswordField pwdFieldTrg = new JPasswordField(pwdTrg);
		cc.gridx = x;
		cc.gridy = 4;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft1.add(lblPwdTrg, cc);
		cc.gridx = x+1;
		cc.gridy = 4;
		cc.ipadx = ipadxInt;

		panelFinalLeft1.add(pwdFieldTrg, cc);

		final JLabel lblCatalogTrg = new JLabel("Catalog :");
		final JComboBox<Object> catalogTrgCb = new JComboBox<Object>(catalogTrg);
		cc.gridx = x;
		cc.gridy = 5;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft1.add(lblCatalogTrg, cc);
		cc.gridx = x+1;
		cc.gridy = 5;
		cc.ipadx = ipadxInt;

		panelFinalLeft1.add(catalogTrgCb, cc);

		final JLabel lblSchemaTrg = new JLabel("Schema :");
		final JComboBox<Object> schemaTrgCb = new JComboBox<Object>(schemaTrg);
		cc.gridx = x;
		cc.gridy = 6;
		cc.ipadx = ipadxInt-reduce;
		panelFinalLeft1.add(lblSchemaTrg, cc);
		cc.gridx = x+1;
		cc.gridy = 6;
		cc.ipadx = ipadxInt;

		panelFinalLeft1.add(schemaTrgCb, cc);

		// Records the target schema choice, but the target table is rebuilt from connSrc and the
		// source schema and catalog combos. A null selection, as when the combo is emptied, leaves
		// the stored value unchanged.
		schemaTrgCb.addActionListener(

				new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						frame.setCursor(waitCursor);
						

						String schema = String.valueOf(schemaSrcCb.getSelectedItem());
						String catalog = String.valueOf(catalogSrcCb.getSelectedItem());
						if (schemaTrgCb.getSelectedItem() != null ) settrgSchemaSeleted(schemaTrgCb.getSelectedItem().toString());

						try {
							DefaultTableModel resultModel = (DefaultTableModel)tableauTrg.getModel();
							ArrayList<String> dataNew = reverseTable.reverseTable_getName(connSrc,schema, catalog, 2);
							resultModel.setRowCount(0);
							for (String s : dataNew) {
								resultModel.addRow(new Object[]{s});
							}
							tableauTrg.setModel(resultModel);
							resultModel.fireTableDataChanged();
						}catch (SQLException e1) {
							e1.printStackTrace();
						}
						frame.setCursor(defaultCursor);

					}

				}

				);

		// Same as the target schema listener, but records the target catalog; the listing still
		// comes from the source connection and source combos.
		catalogTrgCb.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				frame.setCursor(waitCursor);
				String schema = String.valueOf(schemaSrcCb.getSelectedItem());
				String catalog = String.valueOf(catalogSrcCb.getSelectedItem());
				try {

					if (catalogTrgCb.getSelectedItem() != null ) settrgCatalogSeleted(catalogTrgCb.getSelectedItem().toString());
					DefaultTableModel resultModel = (DefaultTableModel)tableauTrg.getModel();
					ArrayList<String> dataNew = reverseTable.reverseTable_getName(connSrc,schema, catalog, 2);
					resultModel.setRowCount(0);
					for (String s : dataNew) {
						resultModel.addRow(new Object[]{s});
					}
					tableauTrg.setModel(resultModel);
					resultModel.fireTableDataChanged();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				frame.setCursor(defaultCursor);	

			}	

		}
				);  

		// Disabled until the source connects; Alt+N triggers it. setbtCxTrg exposes it to the
		// source button's listener.
		final JButton btCxTrg = new JButton("Connexion");
		btCxTrg.setMnemonic( KeyEvent.VK_N );
		btCxTrg.setEnabled(false);
		setbtCxTrg(btCxTrg);
		cc.gridx = x+1;
		cc.gridy = 7;

		cc.ipadx = ipadxInt;
		panelFinalLeft1.add(btCxTrg, cc);

		btCxTrg.addActionListener(new ActionListener() {
			public
			void actionPerformed(ActionEvent e)
			{
				frame.setCursor(waitCursor);
				String res = btCxTrg.getText();
				// Both target combos are emptied before either branch, so reconnecting never
				// duplicates entries and a failed connect leaves them empty.
				catalogTrgCb.removeAllItems();
				schemaTrgCb.removeAllItems();
				if (res == "Connexion" ) {
					try {
						// Type 2 stores the new connection in connTrg; catalogs then schemas are
						// read from it.
						ManageMultiTechnos.connectDatabase(txtUserTrg.getText(), pwdFieldTrg.getPassword(), txtDriverTrg.getText(), txtUrlTrg.getText(), 2);

						ResultSet trgMd = metadata.reverseMetadata_getCatalog(connTrg);
						while (trgMd.next()) {
							catalogTrgCb.addItem(trgMd.getString(1));
						}
						trgMd.close();

						trgMd = metadata.reverseMetadata_getSchema(connTrg);
						while (trgMd.next()) {
							schemaTrgCb.addItem(trgMd.getString(1));
						}
						trgMd.close();

					} catch (ClassNotFoundException | SQLException e1) {
						errorMessage("Connexion Target Error" , e1.getMessage());
						frame.setCursor(defaultCursor);
						return;
					}
					btCxTrg.setText("Disconnect");
					comboTechnoTrg.setEnabled(false);
					comboTechnoTrg.setFocusable(false);
					// Execute becomes available only while a target connection is open, since it
					// runs statements on connTrg.
					btExecute.setEnabled(true);
					btExport.setEnabled(true);
					frame.setCursor(defaultCursor);

				} else {
					btCxTrg.setText("Connexion");
					catalogTrgCb.removeAllItems();
					schemaTrgCb.removeAllItems();
					// Stores the text "null", not a null reference, so the getters return "null"
					// after a disconnect but null before any selection was made.
					settrgSchemaSeleted("null");
					settrgCatalogSeleted("null");
					comboTechnoTrg.setEnabled(true);
					comboTechnoTrg.setFocusable(true);
					// Export stays enabled because it reads only the source connection and the two
					// tables.
					btExport.setEnabled(true);
					btExecute.setEnabled(false);
					try {
						frame.setCursor(waitCursor);
						disconnectDatabase(2);
						frame.setCursor(defaultCursor);

					} catch (ClassNotFoundException | SQLException e1) {
						e1.printStackTrace();
						frame.setCursor(defaultCursor);

					}
				}			
			}
		}  );  


		comboTechnoSrc.setActionCommand (technoUrlSrc);
		comboTechnoSrc.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent event) {
				frame.setCursor(waitCursor);
				@SuppressWarnings("unchecked")
				JComboBox<String> combo = (JComboBox<String>)event.getSource();
				String selectedTechno = (String) combo.getSelectedItem();
				String choiceTechno  = (String) dicoDrivers.get(selectedTechno);
				try {
					txtDriverSrc.setText(choiceTechno.split("-")[0]);
					txtUrlSrc.setText(choiceTechno.split("-",2)[1]);
				} catch (Exception e) {
					txtDriverSrc.setText("");
					txtUrlSrc.setText("");
				}	
				frame.revalidate();
				frame.repaint();
				setsrcTechnoSeleted(selectedTechno);
				frame.setCursor(defaultCursor);

			}

		}
				);  

		comboTechnoTrg.setActionCommand (technoUrlTrg);
		// Same lookup as the source technology listener, applied to the target fields and the
		// stored target technology.
		comboTechnoTrg.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent event) {

				frame.setCursor(waitCursor);
				@SuppressWarnings("unchecked")
				JComboBox<String> combo = (JComboBox<String>)event.getSource();
				String selectedTechno = (String) combo.getSelectedItem();
				String choiceTechno  = (String) dicoDrivers.get(selectedTechno);
				try {
					txtDriverTrg.setText(choiceTechno.split("-")[0]);
					txtUrlTrg.setText(choiceTechno.split("-",2)[1]);
				} catch (Exception e) {
					txtDriverTrg.setText("");
					txtUrlTrg.setText("");
				}	
				frame.revalidate();
				frame.repaint();
				settrgTechnoSeleted(selectedTechno);
				frame.setCursor(defaultCursor);
			}
		}
				);  

		// The listeners are already attached, so adding the first key selects it and fills the
		// driver and URL fields at once.
		Iterator<Map.Entry<String, String>> it = tm.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> me = it.next();
			comboTechnoSrc.addItem(me.getKey());
			comboTechnoTrg.addItem(me.getKey());
		}

		// A named default technology is preselected when present in each combo; otherwise the
		// first name in sorted order stays selected.
		for (int ii = 0; ii < comboTechnoSrc.getItemCount(); ii++) {
			if(comboTechnoSrc.getItemAt(ii).equals("Oracle")){
				comboTechnoSrc.setSelectedIndex(ii);
				break;
			}

		}
		for (int ii = 0; ii < comboTechnoTrg.getItemCount(); ii++) {
			if(comboTechnoTrg.getItemAt(ii).equals("Snowflake")){
				comboTechnoTrg.setSelectedIndex(ii);
				break;
			}

		}


		// Alt+T runs Execute, Alt+E runs Export and Alt+X runs Exit.
		btExecute.setMnemonic(KeyEvent.VK_T);
		btExport.setMnemonic(KeyEvent.VK_E);
		btExit.setMnemonic(KeyEvent.VK_X);

		btExport.setEnabled(true);
		btExecute.setEnabled(false);

		panelBt.add(btExecute);
		panelBt.add(btExport);
		panelBt.add(btExit);

		// Disposes the frame without closing connSrc or connTrg.
		btExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
			}
		});


		// Cancelling the chooser leaves path empty, and the handler returns before touching any
		// file.
		btExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser();
				File file;
				fileChooser.setDialogTitle("Specify a file to save");   

				String path ="";

				int userSelection = fileChooser.showSaveDialog(fileChooser);

				if (userSelection == JFileChooser.APPROVE_OPTION) {
					path = fileChooser.getSelectedFile().getPath();
				}

				frame.setCursor(waitCursor);
				if (path == ""){
					frame.setCursor(defaultCursor);
					return;
				}

				file = new File(path);

				DatabaseMetaData srcMt = null ;
				try {
					// The source metadata is fetched before the file is opened, so without a
					// source connection an error is shown and no file is created or overwritten.
					if (connSrc == null) throw new SQLException("No source connection");
					srcMt = connSrc.getMetaData();
				} catch (SQLException e2) {
					e2.printStackTrace();
					errorMessage("Error export SQL Statement" , e2.getMessage());
					frame.setCursor(defaultCursor);
					return;
				}


				TableModel model = tableauSrc.getModel(); 
				String data ="";

				// Overwrites the file: a header, product, driver, user and URL lines from the
				// source metadata, then every source cell and every target cell, each followed by
				// a blank line. Text is encoded with the platform default charset by getBytes. An
				// SQLException during writing is only printed, and the file keeps what was written
				// up to that point.
				try (FileOutputStream fos = new FileOutputStream(file)) {
					String fileData = "----------------------------------\n"+
							"Create table from source\n"+
							"----------------------------------\n"; 
					fos.write(fileData.getBytes());  

					data = "Database Product Name: " + srcMt.getDatabaseProductName()+"\n"; 
					fos.write(data.getBytes());  
					data = "Database Product Version: " +      srcMt.getDatabaseProductVersion()+"\n" ; 
					fos.write(data.getBytes());  
					data = "JDBC Driver: " + srcMt.getDriverName()+"\n"; 
					fos.write(data.getBytes());  
					data = "Driver Version: "      +srcMt.getDriverVersion()+"\n"; 
					fos.write(data.getBytes());  
					data = "\nLogin User: " + srcMt.getUserName()+"\n"; 
					fos.write(data.getBytes());  

					data = "Driver: " + txtDriverSrc.getText()+"\n"; 
					fos.write(data.getBytes());  
					data = "Url: " +      srcMt.getURL() +"\n"; 
					fos.write(data.getBytes());  
					fos.write("\n".getBytes());  

					for(int i = 0; i < model.getRowCount(); i++)    
					{
						for(int j = 0; j < model.getColumnCount(); j++)    
						{
							data =  model.getValueAt(i,j).toString()+ "\n\n"; 
							fos.write(data.getBytes());  

						}

					}
					fileData = "\n\n----------------------------------\n"+
							"Create table for target\n"+
							"----------------------------------\n"; 
					fos.write(fileData.getBytes());  	
					fos.write("\n".getBytes());  
					model = tableauTrg.getModel(); 
					for(int i = 0; i < model.getRowCount(); i++)    
					{
						for(int j = 0; j < model.getColumnCount(); j++)    
						{
							data =  model.getValueAt(i,j).toString()+ "\n\n"; 
							fos.write(data.getBytes());   
						} 
					}

					fos.flush();
				} catch (FileNotFoundException e1) {
					errorMessage("Error export SQL Statement" , e1.getMessage());
					frame.setCursor(defaultCursor);
				} catch (IOException e1) {
					errorMessage("Error export SQL Statement" , e1.getMessage());
					frame.setCursor(defaultCursor);
				} catch (SQLException e1) {
					e1.printStackTrace();
					frame.setCursor(defaultCursor);
				}
				frame.setCursor(defaultCursor);
			}
		});


		// Runs the target rows in table order on connTrg, each with its own Statement closed by
		// try-with-resources.
		btExecute.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				TableModel model = tableauTrg.getModel();

				int size=model.getRowCount();

				for(int i=0; i<size; i++) 
				{   
					String value=model.getValueAt(i, 0).toString();
					// Drops the last character of each row before running it, for example "CREATE
					// TABLE T (A INT);" becomes "CREATE TABLE T (A INT)".
					value = value.substring(0, value.length()-1);
					try (Statement statement = connTrg.createStatement()) {

						statement.execute(value);

					} catch (SQLException e1) {
						// A failing statement is shown wrapped at 100 characters with the driver's
						// message, and the loop goes on to the next row.
						String resSql = StringSpliter(value, 100);
						errorMessage("Error Execute SQL Statement" , resSql+"\n\n"+e1.getMessage());
					}
				}
			}
		});

		// Layout is a 2 by 2 grid: configuration panels on the left, tables on the right, source
		// in row 0 and target in row 1.
		JPanel panelTableSrc = new JPanel();
		panelTableSrc.add(spSrc);

		JPanel panelTableTrg = new JPanel();
		panelTableTrg.add(spTrg);


		JPanel panelFinal = new JPanel();
		panelFinal.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.ipadx=120;
		c.weighty=1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		panelFinal.add(panelFinalLeft, c);


		c.gridx = 1;
		c.gridy = 0;
		c.ipadx=220;
		c.weighty=1;
		panelFinal.add(panelTableSrc, c);


		c.gridx = 0;
		c.gridy = 1;
		c.ipadx=120;
		c.weighty=1;
		panelFinal.add(panelFinalLeft1, c);


		c.gridx = 1;
		c.gridy = 1;
		panelFinal.add(panelTableTrg, c);

		// The button bar goes into the target configuration panel at row 8, under the target
		// Connexion button in row 7, and takes on the ipadx and weighty values left in c.
		c.gridx = 1;
		c.gridy = 8;
		panelFinalLeft1.add(panelBt, c);


		frame.setTitle("Manage Metadata");

		frame.setContentPane(panelFinal);

		JMenuBar menuBar = new JMenuBar();
		JMenu menuLookAndFeel = new JMenu("Look and Feel");
		JMenuItem menuItemWindows = new JMenuItem("Windows");
		JMenuItem menuItemMotif = new JMenuItem("Motif");
		JMenuItem menuItemMetal = new JMenuItem("Metal");
		JMenuItem menuItemNimbus = new JMenuItem("Nimbus");
		
		menuLookAndFeel.add(menuItemWindows);
		menuLookAndFeel.add(menuItemMotif);
		menuLookAndFeel.add(menuItemMetal);
		menuLookAndFeel.add(menuItemNimbus);
		menuBar.add(menuLookAndFeel);
		frame.setJMenuBar(menuBar);

		// A menu item's action command defaults to its text, so each of the four items maps to one
		// look-and-feel class name. A failure is printed, and the component tree is still
		// refreshed and packed.
		ActionListener aListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String select = evt.getActionCommand();
				String lf = null;
				if (select == "Windows") {
					lf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
				} else if (select == "Motif") {
					lf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
				} else if (select == "Metal") {
					lf = "javax.swing.plaf.metal.MetalLookAndFeel";
				} else if (select == "Nimbus") {
					lf = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
				}

				try {
					UIManager.setLookAndFeel(lf);
				} catch (Exception e) {
					e.printStackTrace();
				}

				SwingUtilities.updateComponentTreeUI(frame);

				frame.pack();
			}
		};

		menuItemWindows.addActionListener(aListener);
		menuItemMotif.addActionListener(aListener);
		menuItemMetal.addActionListener(aListener);
		menuItemNimbus.addActionListener(aListener);


		// pack runs after setVisible and resizes the frame to its preferred layout size, replacing
		// the full-screen size set here.
		frame.setSize((int)width,(int)height);
		frame.setResizable(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		frame.pack();



	}



	/**
	 * Plain accessors for the static selection state that the listeners in main record.
	 */
	public static String gettrgSchemaSeleted() {
		return trgSchemaSelected;
	}

	public static void settrgSchemaSeleted(String in) {
		trgSchemaSelected = in;
	}

	public static String gettrgCatalogSeleted() {
		return trgCatalogSelected;
	}

	public static void settrgCatalogSeleted(String in) {
		trgCatalogSelected = in;
	}


	public static String getsrcTechnoSeleted() {
		return srcTechnoSelected;
	}

	public static void setsrcTechnoSeleted(String in) {
		srcTechnoSelected = in;
	}	

	public static String gettrgTechnoSeleted() {
		return trgTechnoSelected;
	}

	public static void settrgTechnoSeleted(String in) {
		trgTechnoSelected = in;
	}	


	/**
	 * Returns null until main has read DataTypeMatrix.csv.
	 */
	public static Hashtable<Object, Object> getdicoDt() {
		return dicoDtin;
	}


	public static Hashtable<Object, String> getdicoDtSrc() {
		return dicoDtSrcAll;
	}

	/**
	 * Lets the source button's listener reach the target button, which is declared later in main.
	 */
	public static void setbtCxTrg(JButton btCxTrg) {
		btCxTrgin= btCxTrg;
	}

	public static JButton getbtCxTrg() {
		return btCxTrgin;
	}

	public static void setdicoDt(Hashtable<Object, Object> dicoDt) {
		dicoDtin = dicoDt;
	}

	public static void setdicoDtSrc(Hashtable<Object, String> in) {
		dicoDtSrcAll = in;
	}

	// type 1 opens the source connection, type 2 the target connection
	protected
	static
	void connectDatabase(String user, char[] cs, String driver, String url, int type) throws ClassNotFoundException, SQLException
	{
		// The password is rebuilt as a String from the password field's char array. Class.forName
		// loads the driver class named in the driver field and throws ClassNotFoundException if it
		// is not on the classpath. A type other than 1 or 2 opens nothing.
		String password = new String(cs);
		Class.forName(driver);
		if (type == 1) connSrc = DriverManager.getConnection(url, user, password);
		if (type == 2) connTrg = DriverManager.getConnection(url, user, password);
	}

	protected
	static
	void disconnectDatabase(int type) throws ClassNotFoundException, SQLException
	{
		// Closes the chosen connection but leaves the field pointing at the closed object; any
		// other type does nothing.
		if (type == 1) connSrc.close();
		if (type == 2) connTrg.close();
	}

	private static
	String StringSpliter(String OriginalString, int pos) {
		String parts ="";
		int len = OriginalString.length();
		for (int i = 0; i < len; i += pos) {
			parts+="\n"+OriginalString.substring(i, Math.min(len, i + pos));
		}
		return parts;
	}

	public
	static
	void errorMessage(String libError, String textError)
	{
		// The dialog's parent is a new panel that is not in any window, so the dialog is not tied
		// to the main frame. It is modal and blocks the calling listener until dismissed.
		JPanel panel = new JPanel();
		JOptionPane.showMessageDialog(panel, textError,libError,
				JOptionPane.ERROR_MESSAGE);
	}


}

/*
 * Drives the window that ManageMultiTechnos.main opens by clicking and selecting its components,
 * and checks the results against live MariaDB and PostgreSQL servers. The fixtures are built once
 * per class over plain JDBC. Each test then gets a fresh window whose combos, text fields, buttons
 * and tables are collected by exact class in component order, so tests reach them by index. Clicks
 * that open a modal dialog are queued with invokeLater so the test thread can poll for the dialog,
 * while other steps run through invokeAndWait. The static connections and the target catalog and
 * schema of ManageMultiTechnos are shared state and are reset before each window opens.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job of the window that ManageMultiTechnos.main opens, run against the MariaDB and PostgreSQL
 * servers that .ci/run starts, on fixture tables in the database/schema mmt_src.
 */
class ManageMultiTechnosTest {

	/**
	 * This URL names no database, so the fixture statements qualify every table with mmt_src. The
	 * tests also expect this exact text in both Url fields.
	 */
	static final String MARIADB = "jdbc:mariadb://localhost:3306/";
	static final String POSTGRESQL = "jdbc:postgresql://localhost:5432/postgres";

	/**
	 * Set by open on the event thread before each test, and replaced by the new window in every
	 * test.
	 */
	JFrame frame;
	List<JComboBox<Object>> combos;
	List<JTextField> texts;
	List<JButton> buttons;
	List<JTable> tables;

	@BeforeAll
	static void fixtures() throws Exception {
		// t_all spans integer, char, decimal, date/time and text types and has a primary key,
		// while t_nopk has none, so the reverse gives no alter row for it. Dropping first lets a
		// run that failed earlier start clean.
		sql(MARIADB, "drop database if exists mmt_src", "create database mmt_src",
				"create table mmt_src.t_all (id int not null, b bigint, c char(3), v varchar(20), d decimal(10,2),"
						+ " dt date, dtt datetime, ts timestamp null, tx text, primary key (id))",
				"create table mmt_src.t_nopk (n int)");
		// On PostgreSQL mmt_src is a schema inside the postgres database, and its t_all has a
		// smaller column set.
		sql(POSTGRESQL, "drop schema if exists mmt_src cascade", "create schema mmt_src",
				"create table mmt_src.t_all (id int primary key, v varchar(20), d numeric(10,2), ts timestamp)");
	}

	@AfterAll
	static void dropFixtures() throws Exception {
		sql(MARIADB, "drop database if exists mmt_src");
		// mmt_trg is created only by executeRunsEachRowAndReportsFailures, so it is dropped here
		// as well.
		sql(POSTGRESQL, "drop schema if exists mmt_src cascade", "drop schema if exists mmt_trg cascade");
	}

	/**
	 * Runs the statements in order on one connection and statement. The first failure throws and
	 * skips the rest, and try-with-resources still closes both.
	 */
	static void sql(String url, String... statements) throws Exception {
		try (Connection conn = DriverManager.getConnection(url, "ogg", "ogg");
				Statement st = conn.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	@BeforeEach
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void open() throws Exception {
		// A fresh start has no connection and no target catalog or schema chosen.
		ManageMultiTechnos.connSrc = null;
		ManageMultiTechnos.connTrg = null;
		ManageMultiTechnos.settrgCatalogSeleted(null);
		ManageMultiTechnos.settrgSchemaSeleted(null);
		// Running the lookup through invokeAndWait puts it behind any window-building work that
		// main queued on the event thread.
		ManageMultiTechnos.main(new String[0]);
		edt(() -> {
			for (Frame f : Frame.getFrames()) {
				// Frames disposed by earlier tests stay in Frame.getFrames, and isDisplayable
				// filters them out. If several frames match, the last one wins.
				if (f.isDisplayable() && "Manage Metadata".equals(f.getTitle())) {
					frame = (JFrame) f;
				}
			}
			// The raw cast is needed because JComboBox.class can only yield List<JComboBox>.
			combos = (List) find(frame, JComboBox.class);
			texts = find(frame, JTextField.class);
			buttons = find(frame, JButton.class);
			tables = find(frame, JTable.class);
		});
	}

	@AfterEach
	void close() throws Exception {
		// Disposing makes the next open find only the new frame.
		edt(() -> frame.dispose());
	}

	/** Components of exactly that class, in the order the window adds them. */
	@SuppressWarnings("unchecked")
	static <T> List<T> find(Container root, Class<T> type) {
		// Searches depth first. The exact-class test leaves out subclasses: a JPasswordField is
		// not collected as a JTextField, and a combo's arrow button is not collected as a JButton.
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (c.getClass() == type) {
				found.add((T) c);
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	interface Action {
		void run() throws Exception;
	}

	/**
	 * Checked exceptions are wrapped so the lambda fits Runnable. invokeAndWait rethrows anything
	 * thrown, assertion errors included, so a failure on the event thread fails the test.
	 */
	static void edt(Action action) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Waits for the modal dialog with that title and closes it; returns the dialog. */
	static JDialog dialog(String title) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds, before failing. It only finds the
		// dialog and leaves closing it to the caller.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	static String message(String title) throws Exception {
		JDialog d = dialog(title);
		// Reads the message of the first JOptionPane in the dialog. Disposing the dialog then lets
		// the modal call that opened it return on the event thread.
		String text = String.valueOf(find(d.getContentPane(), JOptionPane.class).get(0).getMessage());
		edt(() -> d.dispose());
		return text;
	}

	static List<String> rows(JTable table) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getRowCount(); i++) {
			// Uses column 0 only, where each row holds one whole statement.
			rows.add(table.getValueAt(i, 0).toString());
		}
		return rows;
	}

	static List<Object> items(JComboBox<?> combo) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(combo.getItemAt(i));
		}
		return items;
	}

	// combos: 0 source techno, 1 source catalog, 2 source schema, 3 target techno, 4 target catalog,
	// 5 target schema. buttons: 0 source Connexion, 1 target Connexion, 2 Execute, 3 Export, 4 Exit.
	void connect(String source, String target) throws Exception {
		edt(() -> {
			combos.get(0).setSelectedItem(source);
			combos.get(3).setSelectedItem(target);
			buttons.get(0).doClick();
		});
		// Runs after invokeAndWait has returned, so the click has already been handled.
		assertEquals("Disconnect", buttons.get(0).getText());
	}

	/**
	 * Side 0 is the source, 1 the target: a wrong password shows the error, the button stays
	 * Connexion and the button it would enable next stays disabled.
	 */
	void wrongPassword(int side, String title) throws Exception {
		// The password fields are found on their own, so index side picks the source or the target
		// one.
		edt(() -> find(frame, JPasswordField.class).get(side).setText("wrong"));
		// invokeLater is needed because the modal error dialog would block invokeAndWait until
		// someone closed it. The test thread closes it through message instead.
		SwingUtilities.invokeLater(() -> buttons.get(side).doClick());
		assertTrue(message(title).contains("ogg"));
		edt(() -> assertEquals("Connexion", buttons.get(side).getText()));
		// For the source, side + 1 is the target Connexion button; for the target it is Execute.
		assertFalse(buttons.get(side + 1).isEnabled());
	}

	/** Clicks Export, then approves or cancels the file chooser with that file. */
	void export(File file, boolean approve) throws Exception {
		// Queued without waiting for the same reason, since the file chooser is modal.
		SwingUtilities.invokeLater(() -> buttons.get(3).doClick());
		// find(..., JFileChooser.class).get(0) fetches the chooser embedded in the save dialog.
		JFileChooser chooser = find(dialog("Specify a file to save").getContentPane(), JFileChooser.class).get(0);
		edt(() -> {
			chooser.setSelectedFile(file);
			if (approve) {
				// Approving or cancelling closes the chooser and lets the Export click carry on.
				chooser.approveSelection();
			} else {
				chooser.cancelSelection();
			}
		});
	}

	@Test
	void startListsTechnosAndDrivers() throws Exception {
		assertNotNull(frame);
		assertEquals(List.of("MariaDB", "PostgreSQL"), items(combos.get(0)));
		assertEquals(List.of("MariaDB", "PostgreSQL"), items(combos.get(3)));
		// These asserts show indices 0 and 1 of texts are the source driver and URL, and 3 and 4
		// the target ones.
		assertEquals("org.mariadb.jdbc.Driver", texts.get(0).getText());
		assertEquals(MARIADB, texts.get(1).getText());
		assertEquals("org.mariadb.jdbc.Driver", texts.get(3).getText());
		assertEquals(MARIADB, texts.get(4).getText());
		edt(() -> combos.get(0).setSelectedItem("PostgreSQL"));
		assertEquals("org.postgresql.Driver", texts.get(0).getText());
		assertEquals(POSTGRESQL, texts.get(1).getText());

		// A dash in a drivers.csv URL stays in both Url fields.
		Path drivers = Paths.get("drivers.csv");
		// drivers.csv is read from the working directory. Restoring it in finally keeps the change
		// out of every other test, even if reopening fails.
		String saved = Files.readString(drivers);
		String url = MARIADB + "?connectionAttributes=program_name:mmt-test";
		try {
			Files.writeString(drivers, saved.replace(MARIADB, url));
			// The window is rebuilt so that main reads the edited file.
			close();
			open();
		} finally {
			Files.writeString(drivers, saved);
		}
		assertEquals(url, texts.get(1).getText());
		assertEquals(url, texts.get(4).getText());
	}

	@Test
	void sourceConnexionListsCatalogsAndSchemas() throws Exception {
		connect("PostgreSQL", "MariaDB");
		assertTrue(items(combos.get(1)).contains("postgres"));
		assertTrue(items(combos.get(2)).contains("mmt_src"));
		assertTrue(buttons.get(1).isEnabled());
		assertFalse(combos.get(0).isEnabled());

		// Disconnecting the source disconnects an open target too.
		edt(() -> buttons.get(1).doClick());
		// Keeps the target connection so its closed state can be checked after the source
		// disconnects.
		Connection target = ManageMultiTechnos.connTrg;
		edt(() -> buttons.get(0).doClick());
		assertTrue(target.isClosed());
		assertFalse(buttons.get(2).isEnabled());
		assertTrue(combos.get(3).isEnabled());
		assertEquals("Connexion", buttons.get(0).getText());
		assertEquals(0, combos.get(1).getItemCount());
		assertEquals(0, combos.get(2).getItemCount());
		assertTrue(combos.get(0).isEnabled());
		assertFalse(buttons.get(1).isEnabled());

		wrongPassword(0, "Connexion Source Error");
	}

	@Test
	void reverseFillsSourceAndTargetPanes() throws Exception {
		connect("MariaDB", "PostgreSQL");
		edt(() -> combos.get(1).setSelectedItem("mmt_src"));
		// The source pane keeps MariaDB type names with the catalog as prefix. The target pane
		// maps them to PostgreSQL names (INT to INTEGER, DECIMAL to NUMERIC, DATETIME to
		// TIMESTAMP) and adds no prefix while no target catalog or schema is chosen.
		assertEquals(List.of(
				"create table mmt_src.t_all ( id INT NOT NULL, b BIGINT , c CHAR(3) , v VARCHAR(20) , d DECIMAL(10,2) ,"
						+ " dt DATE , dtt DATETIME , ts TIMESTAMP , tx TEXT );",
				"alter table mmt_src.t_all add primary key  (id);",
				"create table mmt_src.t_nopk ( n INT );"), rows(tables.get(0)));
		assertEquals(List.of(
				"create table t_all ( id INTEGER NOT NULL, b BIGINT , c CHAR(3) , v VARCHAR(20) , d NUMERIC(10,2) ,"
						+ " dt DATE , dtt TIMESTAMP , ts TIMESTAMP , tx TEXT );",
				"alter table t_all add primary key  (id);",
				"create table t_nopk ( n INTEGER );"), rows(tables.get(1)));
	}

	@Test
	void targetConnexionEnablesExecuteAndDisconnectFreesTechno() throws Exception {
		connect("MariaDB", "PostgreSQL");
		edt(() -> buttons.get(1).doClick());
		assertEquals("Disconnect", buttons.get(1).getText());
		assertTrue(items(combos.get(4)).contains("postgres"));
		// public is present because PostgreSQL creates it in every new database.
		assertTrue(items(combos.get(5)).contains("public"));
		assertTrue(buttons.get(2).isEnabled());
		assertFalse(combos.get(3).isEnabled());

		edt(() -> buttons.get(1).doClick());
		assertEquals("Connexion", buttons.get(1).getText());
		assertFalse(buttons.get(2).isEnabled());
		assertTrue(combos.get(3).isEnabled());
		// Once freed, the techno combo again rewrites the target URL field.
		edt(() -> combos.get(3).setSelectedItem("MariaDB"));
		assertEquals(MARIADB, texts.get(4).getText());

		wrongPassword(1, "Connexion Target Error");
	}

	@Test
	void targetCatalogAndSchemaPrefixTargetNames() throws Exception {
		connect("MariaDB", "PostgreSQL");
		edt(() -> {
			combos.get(1).setSelectedItem("mmt_src");
			buttons.get(1).doClick();
			combos.get(4).setSelectedItem("postgres");
			combos.get(5).setSelectedItem("mmt_src");
		});
		// Choosing catalog postgres and schema mmt_src for the target prefixes target names as
		// catalog.schema.table.
		assertTrue(rows(tables.get(1)).get(0).startsWith("create table postgres.mmt_src.t_all ( id INTEGER"));
		assertEquals("alter table postgres.mmt_src.t_all add primary key  (id);", rows(tables.get(1)).get(1));
	}

	@Test
	void executeRunsEachRowAndReportsFailures() throws Exception {
		// Creating mmt_trg.t_all in advance makes the first target create statement fail with
		// "already exists".
		sql(POSTGRESQL, "drop schema if exists mmt_trg cascade", "create schema mmt_trg",
				"create table mmt_trg.t_all (id int)");
		connect("MariaDB", "PostgreSQL");
		edt(() -> {
			combos.get(1).setSelectedItem("mmt_src");
			buttons.get(1).doClick();
			combos.get(5).setSelectedItem("mmt_trg");
		});
		SwingUtilities.invokeLater(() -> buttons.get(2).doClick());
		// The Execute click is still blocked in this modal dialog until message disposes it.
		String error = message("Error Execute SQL Statement");
		assertTrue(error.contains("create table postgres.mmt_trg.t_all"), error);
		assertTrue(error.contains("already exists"), error);
		// The empty task waits for Execute to finish. The key on t_all and the table t_nopk come
		// from later rows, which shows that execution went past the failing statement.
		edt(() -> {});
		try (Connection conn = DriverManager.getConnection(POSTGRESQL, "ogg", "ogg");
				ResultSet rs = conn.getMetaData().getPrimaryKeys(null, "mmt_trg", "t_all")) {
			assertTrue(rs.next());
			assertTrue(conn.getMetaData().getTables(null, "mmt_trg", "t_nopk", null).next());
		}
	}

	@Test
	void exportWritesFileAndCancelWritesNothing() throws Exception {
		// A fresh temp directory makes sure the file does not exist beforehand.
		File file = Files.createTempDirectory("mmt").resolve("export.sql").toFile();
		// Before any source connection, Export reports it and writes nothing.
		export(file, true);
		assertEquals("No source connection", message("Error export SQL Statement"));
		// The cursor must be back to default after the error path.
		edt(() -> assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType()));
		assertFalse(file.exists());

		connect("MariaDB", "PostgreSQL");
		edt(() -> combos.get(1).setSelectedItem("mmt_src"));

		export(file, true);
		// Waits until Export has written the file on the event thread.
		edt(() -> {});
		String text = Files.readString(file.toPath());
		// Expected layout: a dashed separator and header, product name and driver lines, the
		// source statements each followed by a blank line, then the target section.
		assertTrue(text.startsWith("----------------------------------\nCreate table from source\n"), text);
		assertTrue(text.contains("Database Product Name: MariaDB\n"), text);
		assertTrue(text.contains("Driver: org.mariadb.jdbc.Driver\n"), text);
		assertTrue(text.indexOf("alter table mmt_src.t_all add primary key  (id);\n\n")
				< text.indexOf("Create table for target\n"), text);
		assertTrue(text.endsWith("create table t_nopk ( n INTEGER );\n\n"), text);

		File other = new File(file.getParent(), "cancel.sql");
		export(other, false);
		edt(() -> {});
		// Cancelling must create no file at all.
		assertFalse(other.exists());
	}

	@Test
	void lookAndFeelMenuSwitchesLook() throws Exception {
		for (String look : new String[] { "Metal", "Motif", "Windows", "Nimbus" }) {
			edt(() -> {
				for (JMenuItem item : find(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class)) {
					if (item.getText().equals(look)) {
						item.doClick();
					}
				}
			});
			// Windows is not installed on Linux: the look stays Motif.
			String expected = look.equals("Windows") ? "motif" : look.toLowerCase();
			assertTrue(UIManager.getLookAndFeel().getClass().getName().contains("." + expected + "."));
			// Checks that the combo's UI delegate was replaced for the new look, not only the
			// UIManager setting.
			assertEquals(UIManager.getUI(combos.get(0)).getClass(), combos.get(0).getUI().getClass());
		}
	}

	@Test
	void exitClosesWindow() throws Exception {
		edt(() -> buttons.get(4).doClick());
		// Exit must dispose the frame, not just hide it.
		assertFalse(frame.isDisplayable());
	}
}

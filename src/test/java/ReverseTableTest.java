/*
 * Calls ReverseTable.reverseTable_getName directly over JDBC, outside the window.
 * ManageMultiTechnos.main is run once only to load the type dictionary; its frames are disposed
 * right away. Before each reverse, the static source and target technos are set, and some tests
 * also set the target catalog and schema that the reverse reads. The fixtures reuse those of
 * ManageMultiTechnosTest and add mmt_rules, whose column types the tests treat as missing from the
 * matrix. typeCx 1 gives the source-pane statements and 2 the target-pane ones.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that the reverse rests on, with DataTypeMatrix.csv loaded by ManageMultiTechnos.main
 * and the technos set as the window's lists set them.
 */
class ReverseTableTest {

	static final String MARIADB = ManageMultiTechnosTest.MARIADB;
	static final String POSTGRESQL = ManageMultiTechnosTest.POSTGRESQL;

	@BeforeAll
	static void load() throws Exception {
		ManageMultiTechnos.main(new String[0]);
		for (Frame f : Frame.getFrames()) {
			f.dispose();
		}
		ManageMultiTechnosTest.fixtures();
		// Three one-column tables without keys, so each gives a single create row.
		ManageMultiTechnosTest.sql(MARIADB, "drop database if exists mmt_rules", "create database mmt_rules",
				"create table mmt_rules.t_a (id int)", "create table mmt_rules.t_b (f float)",
				"create table mmt_rules.t_c (id int)");
	}

	@AfterAll
	static void drop() throws Exception {
		ManageMultiTechnosTest.dropFixtures();
		ManageMultiTechnosTest.sql(MARIADB, "drop database if exists mmt_rules");
	}

	@AfterEach
	void reset() {
		// The target catalog and schema are static, and catalogAndSchemaPrefixes sets them, so
		// they are cleared after every test.
		ManageMultiTechnos.settrgCatalogSeleted(null);
		ManageMultiTechnos.settrgSchemaSeleted(null);
	}

	/**
	 * The schema comes before the catalog. The string "null" marks that no schema applies, as on
	 * MariaDB.
	 */
	static List<String> reverse(String url, String source, String target, String schema, String catalog,
			int typeCx) throws Exception {
		ManageMultiTechnos.setsrcTechnoSeleted(source);
		ManageMultiTechnos.settrgTechnoSeleted(target);
		try (Connection conn = DriverManager.getConnection(url, "ogg", "ogg")) {
			return new ReverseTable().reverseTable_getName(conn, schema, catalog, typeCx);
		}
	}

	@Test
	void timestampAndClobTemplatesLoseSizeAndDigits() throws Exception {
		Hashtable<Object, Object> dicoDt = ManageMultiTechnos.getdicoDt();
		// Keys follow source techno-type-target techno. put returns the previous templates, which
		// finally restores for the other tests.
		Object timestamp = dicoDt.put("MariaDB-TIMESTAMP-PostgreSQL",
				"PostgreSQL-POSTGRESQL-timestamp-TIMESTAMP(%L,%P)-TIMESTAMP");
		Object text = dicoDt.put("MariaDB-TEXT-PostgreSQL", "PostgreSQL-POSTGRESQL-text-CLOB(%L,%P)-TEXT");
		try {
			// Both templates carry %L and %P, yet the expected target types show TIMESTAMP and
			// CLOB without size or digits.
			String create = reverse(MARIADB, "MariaDB", "PostgreSQL", "null", "mmt_src", 2).get(0);
			assertTrue(create.endsWith(" d NUMERIC(10,2) , dt DATE , dtt TIMESTAMP , ts TIMESTAMP , tx CLOB );"),
					create);
		} finally {
			dicoDt.put("MariaDB-TIMESTAMP-PostgreSQL", timestamp);
			dicoDt.put("MariaDB-TEXT-PostgreSQL", text);
		}
	}

	@Test
	void sourceTypeMissingFromMatrix() throws Exception {
		// Both panes fall back to the JDBC type name.
		assertEquals(List.of("create table mmt_rules.t_a ( id INT );", "create table mmt_rules.t_b ( f REAL );",
				"create table mmt_rules.t_c ( id INT );"),
				reverse(MARIADB, "MariaDB", "PostgreSQL", "null", "mmt_rules", 1));
		assertEquals(List.of("create table t_a ( id INTEGER );", "create table t_b ( f REAL );",
				"create table t_c ( id INTEGER );"),
				reverse(MARIADB, "MariaDB", "PostgreSQL", "null", "mmt_rules", 2));
	}

	@Test
	void lostConnectionThrows() throws Exception {
		Connection conn = DriverManager.getConnection(MARIADB, "ogg", "ogg");
		conn.close();
		// Reversing over a closed connection must surface as SQLException.
		assertThrows(SQLException.class, () -> new ReverseTable().reverseTable_getName(conn, "null", "mmt_rules", 1));
	}

	@Test
	void catalogAndSchemaPrefixes() throws Exception {
		String table = "t_all ( id INTEGER NOT NULL, v VARCHAR(20) , d NUMERIC(10,2) , ts TIMESTAMP );";
		assertEquals("create table postgres.mmt_src." + table,
				reverse(POSTGRESQL, "PostgreSQL", "PostgreSQL", "mmt_src", "postgres", 1).get(0));
		assertEquals("create table " + table,
				reverse(POSTGRESQL, "PostgreSQL", "PostgreSQL", "mmt_src", "postgres", 2).get(0));
		// The "null" marker is read by value, also when it is built at run time.
		assertEquals("alter table mmt_src.t_all add primary key  (id);",
				reverse(MARIADB, "MariaDB", "MariaDB", new String("null"), "mmt_src", 1).get(1));

		// Each row gives target catalog, target schema and the expected prefix; a "null" part is
		// left out.
		String[][] target = { { "postgres", new String("null"), "postgres." }, { new String("null"), "mmt_trg", "mmt_trg." },
				{ "postgres", "mmt_trg", "postgres.mmt_trg." } };
		for (String[] t : target) {
			ManageMultiTechnos.settrgCatalogSeleted(t[0]);
			ManageMultiTechnos.settrgSchemaSeleted(t[1]);
			assertEquals("alter table " + t[2] + "t_all add primary key  (id);",
					reverse(POSTGRESQL, "PostgreSQL", "PostgreSQL", "mmt_src", "postgres", 2).get(1));
		}
	}
}

/*
 * Reverse-engineers the tables of one source schema into SQL DDL strings. reverseTable_getName
 * walks the tables found in JDBC metadata. For each table it asks reverseTable_getColumn for a
 * column list and reverseTable_getPk for a key list, and emits a create statement plus an alter
 * statement when a key exists. Column types are mapped through dictionaries and selections read
 * from ManageMultiTechnos. A typeCx of 2 qualifies names with the selected target catalog and
 * schema; any other value uses the source ones.
 */
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

class ReverseTable {
	void ReverseTable_getName(Connection connSrc, Object object) {
		System.out.println("Retrieve TableName from connection");

	}

	/**
	 * Returns statements in table order, each create followed by its optional alter. Catalog and
	 * schema must be non-null; the string "null" marks one as absent.
	 */
	public ArrayList<String> reverseTable_getName(Connection conn,
			String schema, String catalog, int typeCx) throws SQLException {
		String[] types = { "TABLE" };
		ArrayList<String> data = new ArrayList<String>();
		System.out.println("Retrieve TableName from connection");
		DatabaseMetaData databaseMetaData = conn.getMetaData();
		String syntaxe = null;
		// Source prefix: catalog C with schema S gives "C.S.", catalog "null" with S gives "S.",
		// and both "null" give an empty prefix.
		if (catalog.equals("null")) {
			if (!schema.equals("null")) {
				syntaxe = schema + ".";
			} else if (schema.equals("null")) {
				syntaxe = "";
			}
		} else if (catalog != "null") {
			if (!schema.equals("null")) {
				syntaxe = catalog + "." + schema + ".";
			} else if (schema.equals("null")) {
				syntaxe = catalog + ".";
			}
		}
		System.out.println("Syntaxe " + syntaxe);
		String catalogTrg = ManageMultiTechnos.gettrgCatalogSeleted();
		String schemaTrg = ManageMultiTechnos.gettrgSchemaSeleted();
		String syntaxeTrg = "";
		// The target prefix is built the same way, but a null reference also counts as absent.
		if ((catalogTrg == null) || ("null".equals(catalogTrg))) {
			if ((schemaTrg == null) | ("null".equals(schemaTrg))) {
				syntaxeTrg = "";
			} else if ((schemaTrg != null) || (schemaTrg != "null")){
				syntaxeTrg = schemaTrg + ".";
			}
		} else if ((catalogTrg != null) || (catalogTrg != "null")) {
			if (schemaTrg == null | "null".equals(schemaTrg)) {
				syntaxeTrg = catalogTrg + ".";
			} else if ((schemaTrg != null) || (schemaTrg != "null")){
				syntaxeTrg = catalogTrg + "." + schemaTrg + ".";
			}
		}
		try {
			
			ResultSet rs=null;
		    // For one database product name the search ignores both the catalog and the table-type
		    // filter; for one selected source technology it ignores only the catalog.
		    if ("Salesforce".equals(conn.getMetaData().getDatabaseProductName()))
		    {
		    	rs = databaseMetaData.getTables(null, schema, "%", null);
		    }
		    else
		    
		    {
		    	if (ManageMultiTechnos.getsrcTechnoSeleted().equals("IBM DB2 UDB")){
				  rs = databaseMetaData.getTables(null, schema, "%",
						types);
		    	} else {
		    		rs = databaseMetaData.getTables(catalog, schema, "%",
							types);	
		    	}
		    
		    }
			
			while (rs.next()) {

				String tableName = rs.getString("TABLE_NAME");

				String list_column = reverseTable_getColumn(databaseMetaData, catalog,
						schema, tableName, typeCx);

				if (typeCx == 2)
				
				{
					data.add("create table " + syntaxeTrg + tableName + " "
							+ list_column
							);
				} else {
					data.add("create table " + syntaxe + tableName + " "
							+ list_column
					);
				}
				// The key list is trimmed, and an alter statement is added only when the table has
				// at least one key column.
				String addPkCol = reverseTable_getPk(databaseMetaData, catalog,
						schema, tableName).trim();

				if (!addPkCol.equals("")) {
					if (typeCx == 2) {
						data.add("alter table " + syntaxeTrg + tableName
								+ " add primary key  " + addPkCol + ";");
					} else {
						data.add("alter table " + syntaxe + tableName
								+ " add primary key  " + addPkCol + ";");
					}

				}
			}
			rs.close();

		} catch (Exception e) {
			// Reflection errors from the type-name lookup and other exceptions are wrapped, so
			// callers only handle SQLException.
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		}

		return data;

	}

	/**
	 * Maps each public constant of java.sql.Types to its field name, for example 12 to "VARCHAR",
	 * so a column type can be named from its DATA_TYPE code.
	 */
	public Map<Integer, String> getAllJdbcTypeNames()
			throws IllegalArgumentException, IllegalAccessException {

		Map<Integer, String> result = new HashMap<Integer, String>();

		for (Field field : Types.class.getFields()) {
			result.put((Integer) field.get(null), field.getName());
		}

		return result;
	}

	/**
	 * Builds one clause per metadata row as name, type and nullability, joined by commas inside
	 * parentheses and ending in ");". The mapped type is a template whose %L and %P are filled
	 * from COLUMN_SIZE and DECIMAL_DIGITS.
	 */
	String reverseTable_getColumn(DatabaseMetaData databaseMetaData,
			String catalog, String schema, String tableName, int typeCx)
			throws SQLException, IllegalArgumentException,
			IllegalAccessException {
		String techno_src = null;
		String typeTechno = databaseMetaData.getDatabaseProductName();
		Hashtable<Object, String> dicoDtSrc = ManageMultiTechnos
				.getdicoDtSrc();
		String techno_trg = ManageMultiTechnos.gettrgTechnoSeleted();
		Dictionary<Object, Object> dicoDt = ManageMultiTechnos.getdicoDt();
		if (catalog.equals("null")) {
			catalog = null;
		}

		String listColumns = "(";
		Map<Integer, String> jdbcMappings = getAllJdbcTypeNames();
		ResultSet rs=null;
		if ("Salesforce".equals(typeTechno))  {
		 rs = databaseMetaData.getColumns(null, schema,
				 tableName, null);
		}
		else
		
		{
		rs = databaseMetaData.getColumns(catalog, schema,
				tableName, null);
		}
		while (rs.next()) {
			techno_src = ManageMultiTechnos.getsrcTechnoSeleted();
			techno_trg = ManageMultiTechnos.gettrgTechnoSeleted();
			String name = rs.getString("COLUMN_NAME");
			String size = Integer.toString(rs.getInt("COLUMN_SIZE"));
			String precision = Integer.toString(rs.getInt("DECIMAL_DIGITS"));
			String isNull = rs.getString("IS_NULLABLE");
			int dataType = rs.getInt("DATA_TYPE");
			String type = rs.getString("TYPE_NAME");
			
			if (typeCx == 2)
			{
				
				// unknown source type: fall back to the generic JDBC type name
				if (dicoDtSrc.get(techno_src.trim()
						+ "-" + type.trim()) == null)
				{
					 type = jdbcMappings.get(dataType);
				}
				
				// The mapping value is split on "-". Index 3 is the target type template here, and
				// index 4 is used for typeCx 1, so the value needs that many parts. A pair absent
				// from the matrix falls back to the JDBC type name, as for typeCx 1.
				if (dicoDt.get(techno_src + "-" + type
						+ "-" + techno_trg) == null) {
					type = jdbcMappings.get(dataType);
				} else {
					type = dicoDt.get(techno_src + "-" + type
							+ "-" + techno_trg).toString().split("-")[3];
				}
				
				
			}

			// Timestamp and large-text types are forced to size 0, so their template drops the
			// length and precision group.
			if (type.contains("TIMESTAMP")) {
				size = "0";
			}
			if (type.contains("CLOB")) {
				size = "0";
			}

			if (typeCx == 1) {
				// For typeCx 1 the type reached here is the reported source name, and part 4 of
				// the mapping value becomes the template.
				if (dicoDt.get(techno_src + "-" + type
						+ "-" + techno_trg) == null) {
					type = jdbcMappings.get(dataType);

				} else {
					type = dicoDt.get(techno_src + "-" + type
							+ "-" + techno_trg).toString().split("-")[4];
				}

			}
			// With size 0 the placeholder group is removed, so "DECIMAL(%L,%P)" becomes "DECIMAL";
			// with size 10 and 2 digits it becomes "DECIMAL(10,2)".
			if (size.equals("0")) {
				type = type.replace("(%L,%P)", "");

			} else {
				type = type.replace("%P", precision);
				type = type.replace("%L", size);
			}
			// Only an explicit "NO" adds NOT NULL; any other value leaves no nullability clause.
			if (isNull.equals("NO")) {
				isNull = "NOT NULL";
			} else {
				isNull = "";
			}

			if (size.equals("0")) {
				listColumns = listColumns + " " + name + " " + type + " "
						+ isNull + ",";
			} else {
				listColumns = listColumns + " " + name + " " + type + " "
						+ isNull + ",";
			}
		}
		rs.close();
		// Drops the trailing comma, so "( ID INTEGER NOT NULL," becomes "( ID INTEGER NOT NULL);".
		// A table with no columns yields just ");".
		listColumns = listColumns.substring(0, listColumns.length() - 1) + ");";
		return listColumns;

	}

	/**
	 * Returns the key columns in the order the metadata gives them, as "(ID,CODE)", or an empty
	 * string when the table has no primary key.
	 */
	String reverseTable_getPk(DatabaseMetaData databaseMetaData,
			String catalog, String schema, String tableName)
			throws SQLException {
		// As for the columns, the "null" marker does not narrow the key search.
		if (catalog.equals("null")) {
			catalog = null;
		}
		try (ResultSet primaryKeys = databaseMetaData.getPrimaryKeys(catalog,
				schema, tableName)) {

			String listColumns = "";
			while (primaryKeys.next()) {
				listColumns = listColumns + primaryKeys.getString("COLUMN_NAME")
						+ ",";
				
			}
			primaryKeys.close();

			if (listColumns.trim().length() > 0) {
				
				listColumns = "(" + listColumns.substring(0, listColumns.trim().length()-1) + ")";

			} 

			return listColumns;
		}
	}

	String reverseTable_convertDatatype(Dictionary<Object, Object> dicoDt,
			String tableName, String name, String techno_src,
			String techno_trg, String columnName, String type, int size)
			throws SQLException {

		dicoDt.get(techno_src + "-" + type + "-" + techno_trg);

		return "";
	}

}

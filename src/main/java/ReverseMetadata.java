/*
 * Lists the schemas or catalogs of a JDBC connection through its DatabaseMetaData, and returns the
 * open ResultSet for the caller to read and close.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class ReverseMetadata {
	void ReverseMetadata_getSchema(){
		System.out.println("Retrieve Metadata from connection");
		
	}
	
	ResultSet reverseMetadata_getSchema(Connection conn) throws SQLException {
		return conn.getMetaData().getSchemas();
	}
	
	void ReverseMetadata_getCatalog(){
		
	}
	
	ResultSet reverseMetadata_getCatalog(Connection conn) throws SQLException{
	
		return conn.getMetaData().getCatalogs();
		
	}
		
}

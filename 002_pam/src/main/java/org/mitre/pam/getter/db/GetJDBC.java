package org.mitre.pam.getter.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFactory;

/**
 * <H1>Description:</H1>
 * <P> This is a very simple class that attempts to produce all results of a user defined
 * SQL statement ran on a user defined database.  A table is represented by a
 * vector product with the table name in the description.  Each row is represented as
 * a product.  Each column is represented
 * as a property in that product.  The key for each property is equal to the field name.
 * To permit the use of the same SQL statement on multiple databases (of same
 * structure, e.g. extracting alerts on twin firewalls) we have
 * included wildcard interpretation.  An escape character marks the start of a wildcard
 * and a space marks its end; each wildcard maps to a PIM property.  The system will search
 * the SQL statement for these wildcards
 * and get the appropriate property and substitute it in the statement. In addition we
 * have preformated two special wildcards, date and time.  These wildcards identify where
 * to substitue the last time this agent ran. The last time is stored as a property and is
 * written to as part of doFetch().</P>
 */
public class GetJDBC extends PIMShell1 {

    // ----------------------------------------
    // Changable Settings defined as PIM properties
    // ---------------------------------------
    /** This identifies the java class that implements the driver for a specific jdbc database. */
    protected static final String DB_DRIVER = "dbDriver";
    protected static final String DEFAULT_DB_DRIVER = "";

    /** This identifies the database to access */
    protected static final String DB_URL = "dbURL";
    protected static final String DEFAULT_DB_URL = "";

    /** The SQL query */
    protected static final String QUERY = "SQLStatement";
    protected static final String DEFAULT_QUERY = "";

    /** ESCAPE_CHAR marks the beginning of a wild card; a space marks its end */
    protected static final String ESCAPE_CHAR = "escapeChar";
    protected static final String DEFAULT_ESCAPE_CHAR = "@";

    // Special wildcard names identify limited types of properties and are interpreted by the system.
    // date = the last time this agent ran.
    protected static final String DATE = "date";
    protected static final String DATE_FORMAT = "dateFormat";
    protected static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    // time = the last time this agent ran.
    protected static final String TIME = "time";
    protected static final String TIME_FORMAT = "timeFormat";
    protected static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";

    // --------------------------
    // Unassigned local properties
    // --------------------------
    /** This marks the last time this agent ran. */
    protected static final String LAST_UPDATE_TIME = "lastUpdateTime";
    protected static final String DEFAULT_LAST_UPDATE_TIME = "0";

    // --------------------------
    // Other data members
    // --------------------------
    /** Maintains a pointer to the current JDBC driver.
     */
    protected Driver currentJDBCDriver = null;

    public GetJDBC(){
        /* ----------------------
        constructor
        --------------------------- */

        super();
        setDescription("Performs a SQL command");

        // Default values for properties at runtime
        setProperty(QUERY, DEFAULT_QUERY);
        setProperty(ESCAPE_CHAR, DEFAULT_ESCAPE_CHAR);

        setProperty(DATE_FORMAT, DEFAULT_DATE_FORMAT);
        setProperty(TIME_FORMAT, DEFAULT_TIME_FORMAT);


        // These define the target database
        setProperty(DB_URL, DEFAULT_DB_URL);
        setProperty(DB_DRIVER, DEFAULT_DB_DRIVER);

        // Run time data
        setProperty(LAST_UPDATE_TIME, DEFAULT_LAST_UPDATE_TIME);


        /** The agent editor uses the value and description we
         * specify here to determine what the available  parameters are and
         * how to change them.
         */

        metaStringInfo(QUERY, DEFAULT_QUERY,
                "The SQL command to perform on the database");
        metaStringInfo(ESCAPE_CHAR, DEFAULT_ESCAPE_CHAR,
                "This character identifies a property substitution");

        metaStringInfo(DATE_FORMAT, DEFAULT_DATE_FORMAT,
                "How the date will be formatted for use in the SQL statement");
        metaStringInfo(TIME_FORMAT, DEFAULT_TIME_FORMAT,
                "How the time will be formatted for use in the SQL statement");


        metaStringInfo(DB_URL, DEFAULT_DB_URL,
                "This points to the database you want to access");
        metaStringInfo(DB_DRIVER, DEFAULT_DB_DRIVER,
                "The java class reference for the JDBC driver needed to access the database");


        metaStringInfo(LAST_UPDATE_TIME, DEFAULT_LAST_UPDATE_TIME,
                "The last time that this agent updated");
    }

    /** Queries for new product.
     * <P> It performs a query on the user specified database
     * with the user spec SQL statement and returns the results,
     * or null if the statement produced no result sets.
     */
    public Product doFetch(){
        ContainerProduct container=null;

        String DBDriver = getStringProperty(DB_DRIVER,DEFAULT_DB_DRIVER);
        String DBURL    = getStringProperty(DB_URL,DEFAULT_DB_URL);
        String SQLString= parseSQLStatement();

        if ((DBDriver==null)||(DBURL==null)||(SQLString==null)){
            reportException(new IllegalArgumentException("PIM properties not defined properly"));
            return null; // Fail miserably by fail to provide a Product...
        }

        ProductFactory fab = exec.getProductFactory();
        Connection DBConnection = null;
        Statement SQLStatement = null;

        try {
            Driver JDBCDriver = (Driver)(Class.forName(DBDriver).newInstance());
            if ((currentJDBCDriver == null)||(JDBCDriver!=currentJDBCDriver)){
                if (currentJDBCDriver != null) {
                    DriverManager.deregisterDriver(currentJDBCDriver);
                }
                currentJDBCDriver = JDBCDriver;
            }

            DBConnection = DriverManager.getConnection(DBURL);
            SQLStatement = DBConnection.createStatement();

            if (SQLStatement.execute(SQLString)){
                // Contained result sets!
                // Process the first result set
                container = fab.makeVectorProduct(getId(),getDescription());

                do {
                     try {
                            ResultSet rs = SQLStatement.getResultSet();
                            if (rs != null) {
                                container.addElement(processResultSet(rs,fab));
                            }
                    } catch (SQLException SQLe){
                        reportException(SQLe);
                    }
                    // Process all remaining result sets.
                } while ((SQLStatement.getMoreResults()) || (SQLStatement.getUpdateCount()!=-1));
            }

            // Remember last update time.
            setProperty(LAST_UPDATE_TIME,Long.toString(new java.util.Date().getTime()));
            SQLStatement.close();
            DBConnection.close();
        } catch (ClassNotFoundException cnfe){
            reportException(cnfe);
        } catch (InstantiationException ie){
            reportException(ie);
        } catch (IllegalAccessException iae){
            reportException(iae);
        } catch (SQLException SQLe) {
            reportException(SQLe);
        } finally {
            closeQuietly(SQLStatement, DBConnection);
        }

        if (container != null){
            if (container.size()==1){
                return container.elementAt(0); // simplify statement
            } else {
                return container;
            }
        } else {
            return null;
        }
    }

    private void closeQuietly(Statement s, Connection c) {
        try { if (s != null) s.close(); } catch (SQLException e) { }
        try { if (c != null) c.close(); } catch (SQLException e) { }
    }

    /** Used to generate a VectorProduct from a ResultSet.  This method will
     * add each row of the result set to a vector
     * product.  Each row will be represented by a product with the property
     * names corresponding to the field names. The container's description is the
     * name of the table holding the first column.  A single row is returned by itself.
     */
    protected Product processResultSet (ResultSet results, ProductFactory fab) throws SQLException {
        ContainerProduct vp = null;

        ResultSetMetaData metaData = results.getMetaData();
        int columnCount     = metaData.getColumnCount();
        String tableName = metaData.getTableName(1);

        vp = fab.makeVectorProduct(getId(),
                    (tableName.length()==0) ? "unnamed table" : tableName);

        while (results.next()) {
            Product dp = makeNewProduct(getId(),getDescription(),fab);
            for (int i = 1; i <= columnCount; i++){
                addStandardColumn(i, metaData.getColumnName(i), metaData.getColumnType(i),results,dp);
            }
            vp.addElement(dp);
        }

        if (vp.size()==1){
            return vp.elementAt(0); // simplify structure
        }

        return vp;
    }

    /**
     * Creates a new object to store db fields to be added to this product.
     *  override this to return a sub class of product that has tighter
     * time indexing techniques such as a second or day stamp onto the field values
     */
    protected Product makeNewProduct (String id, String description, ProductFactory fab) {
        return fab.makeProduct(getId(), getDescription(), "");
    }
    /**
     * Simple method to parse the user provide SQL template and substiute properties for
     * wildcards where appropriate and return the parsed SQL statement.
     */
    protected String parseSQLStatement(){
        int indexOfEChar;
        int currentParseIndex = 0;
        int endTagPos;

        StringBuffer parsedSQLStatement = new StringBuffer();

        String SQLStatement = getStringProperty(QUERY, DEFAULT_QUERY);
        String escapeChar = getStringProperty(ESCAPE_CHAR,"");
        // Quick escape incase there is no work to do.
        if (escapeChar.equals("") || SQLStatement.equals("")){
            return SQLStatement;
        }


        // Parse the string
        indexOfEChar = SQLStatement.indexOf(escapeChar);
        while (indexOfEChar != -1) {
            parsedSQLStatement.append(SQLStatement.substring(currentParseIndex,indexOfEChar)); // Copy up the escape char
            endTagPos = SQLStatement.indexOf(" ",indexOfEChar); // poit at end of tag.
            currentParseIndex = endTagPos;
            String tag;

            if (endTagPos != -1){
                tag = SQLStatement.substring(indexOfEChar+escapeChar.length(),endTagPos); // this is the real tag.
            } else {
                tag = SQLStatement.substring(indexOfEChar+escapeChar.length());
            }

            if (tag.equals(DATE)){
                // Special case we need to give the date to the user
                String dateFormat = getStringProperty(DATE_FORMAT,"");
                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
                String dateString = formatter.format(new java.util.Date(Long.parseLong(getStringProperty(LAST_UPDATE_TIME,""))));
                parsedSQLStatement.append(dateString+" ");
            } else if (tag.equals(TIME)){
                // Special case we need to give the user the time.
                String timeFormat = getStringProperty(TIME_FORMAT,"");
                SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
                String timeString = formatter.format(new java.util.Date(Long.parseLong(getStringProperty(LAST_UPDATE_TIME,""))));
                parsedSQLStatement.append(timeString+" ");
            } else {
                // This is the general case we need to substitue the property
                String property = getStringProperty(tag,"");
                parsedSQLStatement.append(property);
            }
            // look for next escape char...
            indexOfEChar = SQLStatement.indexOf(escapeChar,indexOfEChar+1);
        }

        // copy the rest of the statement after the last tag
        if (currentParseIndex!=-1) {
            parsedSQLStatement.append(SQLStatement.substring(currentParseIndex));
        }


        String SQL = parsedSQLStatement.toString();
        if (SQL.length()==0 ){
            SQL = SQLStatement;
        }

        return SQL.trim();
    }

    /**
     * Add all supported database types to this product. The following
     * are supported:
     *          java.sql.Types.CHAR, VARCHAR, LONGVARCHAR          - ResultSet.getString
     *          java.sql.Types.TIME                               - ResultSet.getTime
     *          java.sql.Types.DATE                               - ResultSet.getDate
     *          java.sql.Types.TIMESTAMP                          - ResultSet.getTimestamp
     *          java.sql.Types.BIT                                - ResultSet.getBoolean
     *          java.sql.Types.TINYINT, SMALLINT, INTEGER          - ResultSet.getInt
     *          java.sql.Types.BIGINT                             - ResultSet.getLong
     *          java.sql.Types.NUMERIC, DECIMAL, FLOAT, REAL, DOUBLE - ResultSet.getDouble
     *
     * Fields will be added to the product by column name using the following types
     * <TABLE>
     * <TR> <TH> Data Type   </TH><TH>    <B>Purpose</B>  </TH></TR>
     * <TR> <TD> long   </TD><TD>    Store date, timestamp and time values as ms since 1970, and BIGINT values.  </TD></TR>
     * <TR> <TD> double   </TD><TD>    Stores all floating point and decimal numbers.  </TD></TR>
     * <TR> <TD> int       </TD><TD>    Stores TINYINT, SMALLINT and INTEGER values </TD></TR>
     * <TR> <TD> boolean   </TD><TD>    Stores BIT values  </TD></TR>
     * <TR> <TD> String   </TD><TD>     Stores character data  </TD></TR>
     *
     * </TABLE>
     * Binary, NULL and OTHER columns produce a warning; any other type is skipped.
     */
    protected void addStandardColumn(int columnNum, String columnName, int columnType, ResultSet results, Product dp) throws SQLException{
        switch (columnType){
            case Types.BIGINT:
                ((HasProperties)dp).setProperty(columnName, results.getLong(columnNum)); // Stored as a long
                break;
            case Types.BINARY:
                warning("SQL type BINARY is unsupported");
                break;
            case Types.BIT:
                ((HasProperties)dp).setProperty(columnName, results.getBoolean(columnNum)); // Stored as a boolean
                break;
            case Types.CHAR:
                ((HasProperties)dp).setProperty(columnName, results.getString(columnNum)); // Stored as a String
                break;
            case Types.DATE: {
                Date value = results.getDate(columnNum);
                if (value != null) {
                    ((HasProperties)dp).setProperty(columnName, value.getTime()); // Stored as long
                }
                break;
            }
            case Types.DECIMAL:
                ((HasProperties)dp).setProperty(columnName, results.getDouble(columnNum)); // Stored as a double
                break;
            case Types.DOUBLE:
                ((HasProperties)dp).setProperty(columnName, results.getDouble(columnNum)); // Stored as a double
                break;
            case Types.FLOAT:
                ((HasProperties)dp).setProperty(columnName, results.getDouble(columnNum)); // Stored as a double
                break;
            case Types.INTEGER:
                ((HasProperties)dp).setProperty(columnName, results.getInt(columnNum)); // Stored as an int
                break;
            case Types.LONGVARBINARY:
                warning("SQL type LONGVARBINARY is unsupported");
                break;
            case Types.LONGVARCHAR:
                ((HasProperties)dp).setProperty(columnName, results.getString(columnNum)); // Stored as a string
                break;
            case Types.NULL:
                warning("SQL type NULL is ignored");
                break;
            case Types.NUMERIC:
                ((HasProperties)dp).setProperty(columnName, results.getDouble(columnNum)); // Stored as a double
                break;
            case Types.OTHER:
                warning("SQL type OTHER is unsupported");
                break;
            case Types.REAL:
                ((HasProperties)dp).setProperty(columnName, results.getDouble(columnNum)); // Stored as a double
                break;
            case Types.SMALLINT:
                ((HasProperties)dp).setProperty(columnName, results.getInt(columnNum)); // Stored as an int
                break;
            case Types.TIME: {
                Date value = results.getTime(columnNum);
                if (value != null) {
                    ((HasProperties)dp).setProperty(columnName, value.getTime()); // Stored as a long
                }
                break;
            }
            case Types.TIMESTAMP: {
                Date value = results.getTimestamp(columnNum);
                if (value != null) {
                    ((HasProperties)dp).setProperty(columnName, value.getTime()); // Stored as a long
                }
                break;
            }
            case Types.TINYINT:
                ((HasProperties)dp).setProperty(columnName, results.getInt(columnNum)); // Stored as an int
                break;
            case Types.VARBINARY:
                warning("SQL type VARBINARY is unsupported");
                break;
            case Types.VARCHAR:
                ((HasProperties)dp).setProperty(columnName, results.getString(columnNum)); // Stored as a string
                break;
            default:
                break;
        }
    }
}

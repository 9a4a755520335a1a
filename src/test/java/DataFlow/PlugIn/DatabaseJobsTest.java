/*
 * Runs the plug-ins that read or write the per-test HSQLDB database: StoredProcedure, XmlComposer,
 * XmlPopulator, XmlValidator, XmlTransformer and GetDataFromDatabase. Each test creates its own
 * tables or procedure with sql, writes mapper, rule or stylesheet files under config, and runs the
 * component. It then checks the output parameter, the table rows read back with query, or the
 * files left under temp. reportTables and getData share one setup for header and batched content,
 * so the GetDataFromDatabase tests differ only in flag, row window and batch mode.
 */
package DataFlow.PlugIn;

import static org.junit.Assert.*;

import DataFlow.Component.Interface.IActionParameter;
import DataFlow.PlugIn.Common.StoredProcedure;
import DataFlow.PlugIn.Common.XmlComposer;
import DataFlow.PlugIn.Common.XmlPopulator;
import DataFlow.PlugIn.Common.XmlTransformer;
import DataFlow.PlugIn.Common.XmlValidator;
import DataFlow.PlugIn.Specific.GetDataFromDatabase;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.Test;

public class DatabaseJobsTest extends PlugInTestBase
{
	/**
	 * A namespaced facility document. The populator mapper uses unprefixed paths, and the test
	 * still expects both facilities to be inserted.
	 */
	private static final String FACILITIES = "<Facilities xmlns=\"urn:facility\"><Facility><ID>F1</ID><State>CA</State></Facility>"
			+ "<Facility><ID>F2</ID><State>NY</State></Facility></Facilities>";

	/**
	 * Flattens a result set to text: columns are joined by commas and each row ends with a
	 * semicolon, so two rows of three columns read "F1,CA,T9;F2,NY,T9;". A SQL NULL column is
	 * appended as the text "null".
	 */
	private String query(String sql) throws Exception
	{
		StringBuffer rows = new StringBuffer();
		// Connects with the same user and empty password that the main data source settings use.
		try (Connection conn = DriverManager.getConnection(dbUrl, "SA", ""); ResultSet rs = conn.createStatement().executeQuery(sql))
		{
			while (rs.next())
			{
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				{
					rows.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
				}
			}
		}
		return rows.toString();
	}

	private void echoProcedure() throws Exception
	{
		// ECHO copies P_IN to P_OUT, or returns 'sql null' when P_IN is SQL NULL. This lets a test
		// tell a real null apart from the text "NULL".
		sql("CREATE PROCEDURE ECHO(IN P_IN VARCHAR(20), OUT P_OUT VARCHAR(40)) BEGIN ATOMIC SET P_OUT = COALESCE(P_IN, 'sql null'); END");
	}

	@Test
	public void storedProcedureOutputParameterBecomesTheOutput() throws Exception
	{
		echoProcedure();
		// The "Oracle:" prefix on the data source still resolves to main. The OUT parameter is
		// marked by the value "output", and its name becomes the name of the output parameter.
		IActionParameter out = run(new StoredProcedure(), "spName", "ECHO", "dataSource", "Oracle:main", "P_IN", "abc", "P_OUT", "output");
		assertEquals("P_OUT", out.getParameterName());
		assertEquals("abc", out.getParameterValue());
	}

	@Test
	public void storedProcedureSendsTheTextNullAsSqlNull() throws Exception
	{
		echoProcedure();
		// The text "NULL" must arrive at the database as SQL NULL, so ECHO's COALESCE answers 'sql
		// null'.
		assertEquals("sql null", run(new StoredProcedure(), "spName", "ECHO", "dataSource", "main", "P_IN", "NULL", "P_OUT", "output").getParameterValue());
	}

	@Test
	public void xmlComposerFillsTheTemplateFromTheDatabase() throws Exception
	{
		// F2 has a NULL name and F3 is in another state. With State=CA only F1 and F2 are
		// composed, and F2's NULL name gives an empty Name element.
		sql("CREATE TABLE FACILITY (ID VARCHAR(10), NAME VARCHAR(20), STATE VARCHAR(2))",
				"INSERT INTO FACILITY VALUES ('F1', 'North', 'CA')", "INSERT INTO FACILITY VALUES ('F2', NULL, 'CA')",
				"INSERT INTO FACILITY VALUES ('F3', 'East', 'NY')");
		// The :State placeholder in the mapper's SQL is filled from the State parameter passed to
		// the run.
		write("config/compose/map.xml", "<Mapper><Map path=\"/Facilities/Facility\" sql=\"select ID, NAME from FACILITY where STATE = :State order by ID\"/></Mapper>");
		write("config/template/t.xml", "<Facilities><Facility><ID/><Name/></Facility></Facilities>");
		IActionParameter out = run(new XmlComposer(), "templateFullName", "t.xml", "dataSource", "main", "mapperFullName", "map.xml", "State", "CA");
		assertEquals("XmlComposer.xml", out.getParameterName());
		// endsWith is used so that any prolog before the root element does not affect the check.
		assertTrue((String)out.getParameterValue(), ((String)out.getParameterValue()).endsWith(
				"<Facilities><Facility><ID>F1</ID><Name>North</Name></Facility><Facility><ID>F2</ID><Name></Name></Facility></Facilities>"));
	}

	@Test
	public void xmlPopulatorInsertsEachElementWithTheKeyValues() throws Exception
	{
		sql("CREATE TABLE FACILITY (ID VARCHAR(10), STATE VARCHAR(2), TRANS_ID VARCHAR(10))");
		// ID and STATE come from child elements of each Facility. TRANS_ID takes the TransactionID
		// run parameter, T9, for every inserted row.
		write("config/xml/map.xml", "<Mapper><Map path=\"//Facility\" table=\"FACILITY\"><Column name=\"ID\" path=\"ID\"/>"
				+ "<Column name=\"STATE\" path=\"State\"/><Column name=\"TRANS_ID\" key=\"TransactionID\"/></Map></Mapper>");
		IActionParameter out = run(new XmlPopulator(), "source", FACILITIES.getBytes(), "dataSource", "main", "mapperFullName", "map.xml", "TransactionID", "T9");
		assertEquals("Success", out.getParameterValue());
		assertEquals("F1,CA,T9;F2,NY,T9;", query("select * from FACILITY order by ID"));
		// No row may be reported as done with an error, even though the output value is Success.
		assertEquals(-1, log.indexOf("done with Error"));
	}

	@Test
	public void xmlValidatorPassesTheSourceOnOrGivesTheFailedRules() throws Exception
	{
		sql("CREATE TABLE STATE (CODE VARCHAR(2))", "INSERT INTO STATE VALUES ('CA')");
		// The ID rule requires a value. The State rule counts matching codes with the element text
		// as the query argument, and STATE holds only CA.
		write("config/rule/rules.xml", "<Rules><DBSource name=\"lookup\"/><Rule path=\"//Facility/ID\" required=\"true\" message=\"No ID.\"/>"
				+ "<Rule path=\"//Facility/State\" sql=\"select count(*) from STATE where CODE = ?\" message=\"Unknown state.\"/></Rules>");
		String good = "<Facilities><Facility><ID>F1</ID><State>CA</State></Facility></Facilities>";
		// A valid document is passed on unchanged as the output value.
		assertEquals(good, run(new XmlValidator(), "source", good, "dataSource", "Oracle:main", "ruleFullName", "rules.xml").getParameterValue());

		// Three failures in document order: the first facility's empty ID and its NY state, then
		// the second facility's TX. The messages are joined by newlines, with no trailing one.
		String bad = "<Facilities><Facility><ID/><State>NY</State></Facility><Facility><ID>F2</ID><State>TX</State></Facility></Facilities>";
		assertEquals("No ID.\nUnknown state.\nUnknown state.",
				run(new XmlValidator(), "source", bad, "dataSource", "main", "ruleFullName", "rules.xml").getParameterValue());
	}

	@Test
	public void xmlTransformerAppliesTheXsltAndNamesTheOutput() throws Exception
	{
		write("config/xslt/html.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"html\"/><xsl:template match=\"/\"><html><body><xsl:value-of select=\"//ID\"/></body></html></xsl:template></xsl:stylesheet>");
		// The source is a named parameter rather than a string, and the expected output name,
		// report.html, starts from that name.
		IActionParameter source = (IActionParameter)params("report", "<Facility><ID>F1</ID></Facility>").get(0);
		IActionParameter out = run(new XmlTransformer(), "source", source, "xsltFullName", "html.xsl");
		assertEquals("report.html", out.getParameterName());
		// Whitespace is stripped so the check does not depend on line breaks the html output may
		// add.
		assertEquals("<html><body>F1</body></html>", ((String)out.getParameterValue()).replaceAll("\\s", ""));
	}

	private void reportTables() throws Exception
	{
		// For T1, batch 1 holds records 1 and 2 and batch 2 holds record 3. T2's record 4 is also
		// in batch 2 and must be left out by the key column. The header row wraps each file's
		// content in <R> and </R>.
		sql("CREATE TABLE HEAD (TRANS_ID VARCHAR(10), HEADER_BEGIN_SECTION VARCHAR(20), HEADER_END_SECTION VARCHAR(20))",
				"CREATE TABLE BODY (TRANS_ID VARCHAR(10), BATCH_ID INT, RECORD_ID INT, CONTENT CLOB)",
				"INSERT INTO HEAD VALUES ('T1', '<R>', '</R>')",
				"INSERT INTO BODY VALUES ('T1', 1, 1, '<a/>')", "INSERT INTO BODY VALUES ('T1', 1, 2, '<b/>')",
				"INSERT INTO BODY VALUES ('T1', 2, 3, '<c/>')", "INSERT INTO BODY VALUES ('T2', 2, 4, '<d/>')");
	}

	private IActionParameter getData(String flag, String rowID, String maxRows, String batch) throws Exception
	{
		// Everything but flag, rowID, maxRows and batch is fixed. In the failure test below, the
		// flag text comes back as what the stored procedure returned, and "ok" lets the run go on.
		return run(new GetDataFromDatabase(), "p1", "-", "p2", "-", "dataSource", "main", "headerTable", "HEAD", "contentTable", "BODY",
				"contentColumn", "CONTENT", "keyColumn", "TRANS_ID", "transactionID", "T1", "fileName", "out.xml", "flag", flag,
				"rowID", rowID, "maxRows", maxRows, "orderBy", "RECORD_ID", "batch", batch, "batchID", "BATCH_ID", "recordID", "RECORD_ID", "isClob", "Y");
	}

	@Test
	public void getDataFromDatabaseWritesAFileForEachBatch() throws Exception
	{
		reportTables();
		// Batch mode with no row window gives one file per BATCH_ID, named out_<batch>.xml in
		// temp. The output value lists their paths.
		IActionParameter out = getData("ok", "", "", "Y");
		assertEquals("out.xml", out.getParameterName());
		ArrayList files = (ArrayList)out.getParameterValue();
		assertEquals(2, files.size());
		assertEquals("<R><a/><b/></R>", read(new File(home, "temp/out_1.xml")));
		assertEquals("<R><c/></R>", read(new File(home, "temp/out_2.xml")));
		assertTrue(files.contains(new File(home, "temp/out_1.xml").getPath()));
		assertTrue(log.toString(), log.indexOf("Completed: GetDataFromDatabase: The transaction has completed") != -1);
	}

	@Test
	public void getDataFromDatabaseWritesOneFileInTheRowWindowOrOfAllBatches() throws Exception
	{
		reportTables();
		// A window starting at row 2 with up to 3 rows, without batching. In RECORD_ID order, T1's
		// rows are <a/>, <b/>, <c/>, so only <b/><c/> remain. They go into one file, out.xml,
		// whose path is the value.
		IActionParameter out = getData("ok", "2", "3", "");
		assertEquals(new File(home, "temp/out.xml").getPath(), out.getParameterValue());
		assertEquals("<R><b/><c/></R>", read(new File(home, "temp/out.xml")));

		// An empty headerTable writes the content without a wrapper, and orderBy may be given as a
		// parameter object instead of a string.
		run(new GetDataFromDatabase(), "p1", "-", "p2", "-", "dataSource", "main", "headerTable", "", "contentTable", "BODY",
				"contentColumn", "CONTENT", "keyColumn", "TRANS_ID", "transactionID", "T1", "fileName", "all.xml", "flag", "ok",
				"rowID", "", "maxRows", "", "orderBy", params("order", "RECORD_ID").get(0), "batch", "N", "batchID", "BATCH_ID", "recordID", "RECORD_ID", "isClob", "Y");
		assertEquals("<a/><b/><c/>", read(new File(home, "temp/all.xml")));
	}

	@Test
	public void getDataFromDatabaseStopsWhenTheStoredProcedureFailed() throws Exception
	{
		reportTables();
		try
		{
			// A flag other than "ok" must stop the run with a RemoteException whose cause carries
			// the flag text.
			getData("error 42", "", "", "Y");
			fail();
		}
		catch (RemoteException e)
		{
			assertEquals("Call store procedure fail. It returns:  error 42", e.getCause().getMessage());
		}
		// No temp folder means nothing was written before the run stopped.
		assertFalse(new File(home, "temp").exists());
	}
}

/*
 * Builds XML files from database rows for a data-flow pipeline step and returns where it wrote
 * them. Execute reads its settings by position from the input list, opens a database adapter, and
 * appends three parts to temporary files in order: a header, the content of each matching row,
 * then an end section. If the list holds exactly nine parameters, the content goes to one file. If
 * it holds more, a stored procedure result must be "ok" first, and a batch indicator picks one of
 * three modes: one file per batch, one paged file, or one combined file. All database work runs in
 * one transaction that is committed on success and rolled back on any exception.
 */
package DataFlow.PlugIn.Specific;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;
import DataFlow.PlugIn.Common.BaseComponent;

import Node.Phrase;
import Node.Utils.Utility;

import com.enfotech.basecomponent.db.IDBAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Pipeline component that turns database content into XML files, configured through positional
 * action parameters.
 */
public class GetDataFromDatabase extends BaseComponent implements IActionComponent {
	public GetDataFromDatabase() throws Exception {
	}

	/**
	 * Reads parameters by position, counting only IActionParameter items: 3 adapter name, 4 header
	 * table, 5 content table, 6 content column, 7 key column, 8 transaction ID, 9 file name, 10
	 * procedure flag, 11 first row, 12 last row, 13 order by, 14 batch indicator, 15 batch ID
	 * column, 16 record ID column, 17 raw-CLOB flag. Returns the output parameter; its value is a
	 * file path, a list of paths, or null.
	 */
	public IActionParameter Execute(ArrayList input, IActionOperationLog opLog) throws RemoteException {
		setActionOperationLog(opLog);
		String retString = null;
		ArrayList retFileNameList = new ArrayList();

		IDBAdapter db = null;
		ResultSet rs = null;
		Clob clob = null;
		String path = null;
		// Default file name when parameter 9 is empty, built from the system time string with an
		// .xml suffix; later code needs the name to contain a dot.
		String fileName = new StringBuffer("GetDataFromDatabase").append(Utility.GetSysTimeString()).append(".xml").toString();
		InputStream is = null;

		String storeProcedureFlag = null;
		String sql = null;

		String headerTable = null;
		String contentTable = null;
		String contentColumn = null;
		String keyColumn = null;
		String header = null;
		String end = null;
		String transactionID = null;
		String rowID = null;
		String maxRow = null;
		String orderBy = null;
		String batchInd = null;
		String batchID = null;
		String recordID = null;
		String isClob = null;
		Hashtable recordIDHT = new Hashtable();

		// Every file is written under the temporary directory plus "/temp/", and the returned
		// values include this prefix.
		path=Utility.GetTempFilePath();
		path  = new StringBuffer().append(path).append("/temp/").toString();
		
		try {

			// With no input nothing is queried, and the output value stays null.
			if (input == null || input.isEmpty()) {
			}
			else {
				Iterator it = input.iterator();
				int counter = 0;
				while (it.hasNext()) {
					Object item = it.next();
					// Nulls and objects that are not parameters are skipped and do not advance the
					// counter, so positions are counted among parameters only; positions 1 and 2
					// are read but not used.
					if (item != null && item instanceof IActionParameter) {
						IActionParameter param = (IActionParameter) item;
						counter++;
						Object paramValue = param.getParameterValue();
						if (counter == 3 && paramValue instanceof String) {
							// A prefixed adapter name has the text up to the first colon removed,
							// so "Oracle:MainDB" becomes "MainDB"; any other value is passed
							// unchanged.
							if (paramValue != null && !paramValue.equals("") && ((String) paramValue).startsWith("Oracle:") || ((String) paramValue).startsWith("SqlServer:")) {
								db = GetDBAdapter(((String) paramValue).substring(((String) paramValue).indexOf(":") + 1));
							}
							else {
								db = GetDBAdapter((String) paramValue);
							}

						}
						if (counter == 4 && paramValue instanceof String) {
							headerTable = (String) paramValue;
						}
						else if (counter == 5 && paramValue instanceof String) {
							contentTable = (String) paramValue;
						}
						else if (counter == 6 && paramValue instanceof String) {
							contentColumn = (String) paramValue;
						}
						else if (counter == 7 && paramValue instanceof String) {
							keyColumn = (String) paramValue;
						}
						else if (counter == 8 && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								// A nested parameter is resolved through the inherited GetValue
								// and cast to String; a value of another type throws
								// ClassCastException, which the catch block turns into a
								// RemoteException.
								transactionID = (String) GetValue((IActionParameter) paramValue);
							}
							else if (paramValue instanceof String) {
								transactionID = (String) paramValue;
							}
						}
						else if (counter == 9 && paramValue instanceof String) {
							if (paramValue != null && !paramValue.equals("")) {
								// An empty name keeps the generated default.
								fileName = (String) paramValue;
							}
						}
						else if (counter == 10 && paramValue != null && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								storeProcedureFlag = (String) GetValue((IActionParameter) paramValue);
							}
							else if (paramValue instanceof String) {
								storeProcedureFlag = (String) paramValue;
							}
						}
						else if (counter == 11 && paramValue != null && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								// Nested row bounds must resolve to BigInteger; string bounds are
								// accepted as given and checked when they are parsed below.
								rowID = ((BigInteger) GetValue((IActionParameter) paramValue)).toString();
							}
							else if (paramValue instanceof String) {
								rowID = (String) paramValue;
							}
						}
						else if (counter == 12 && paramValue != null && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								maxRow = ((BigInteger) GetValue((IActionParameter) paramValue)).toString();
							}
							else if (paramValue instanceof String) {
								maxRow = (String) paramValue;
							}
						}
						else if (counter == 13 && paramValue != null && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								orderBy = (String) GetValue((IActionParameter) paramValue);
							}
							else if (paramValue instanceof String) {
								orderBy = (String) paramValue;
							}
						}
						else if (counter == 14 && paramValue != null && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								batchInd = (String) GetValue((IActionParameter) paramValue);
							}
							else if (paramValue instanceof String) {
								batchInd = (String) paramValue;
							}
						}
						else if (counter == 15 && paramValue != null && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								batchID = (String) GetValue((IActionParameter) paramValue);
							}
							else if (paramValue instanceof String) {
								batchID = (String) paramValue;
							}
						}
						else if (counter == 16 && paramValue != null && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								recordID = (String) GetValue((IActionParameter) paramValue);
							}
							else if (paramValue instanceof String) {
								recordID = (String) paramValue;
							}
						}
						else if (counter == 17 && paramValue != null && (paramValue instanceof IActionParameter || paramValue instanceof String)) {
							if (paramValue instanceof IActionParameter) {
								isClob = (String) GetValue((IActionParameter) paramValue);
							}
							else if (paramValue instanceof String) {
								isClob = (String) paramValue;
							}
						}

					}
				}

				// The transaction ID is embedded in SQL string literals, so its quotes are doubled
				if (transactionID != null) {
					// For example, O'Brien becomes O''Brien, so the quote stays inside the
					// literal.
					transactionID = transactionID.replace("'", "''");
				}

				// The row bounds are embedded in SQL as numbers
				if (rowID != null && !rowID.equalsIgnoreCase("")) {
					// Parsing trims the bound and rejects anything that is not an integer, so "
					// 12 " becomes "12", while "12a" throws NumberFormatException and the call
					// fails.
					rowID = new BigInteger(rowID.trim()).toString();
				}
				if (maxRow != null && !maxRow.equalsIgnoreCase("")) {
					maxRow = new BigInteger(maxRow.trim()).toString();
				}

				//Without a store procedure result: get data from database and generate the file
				if (counter == 9) {
					// The connection is kept open across the header and content queries so that
					// they run in one transaction.
					db.KeepConnectionAfterExecute(true);
					db.BeginTransaction();
					if (headerTable != null && !headerTable.equals("")) {
						// Without both a key column and a transaction ID, the whole header table
						// is read.
						if (keyColumn != null && !keyColumn.equalsIgnoreCase("") && transactionID != null && !transactionID.equalsIgnoreCase("")) {
							sql = new StringBuffer("select * from ")
													.append(headerTable)
													.append(" where ")
													.append(keyColumn)
													.append(" = '")
													.append(transactionID)
													.append("'")
													.toString();

						}
						else {
							sql = new StringBuffer("select * from ")
													.append(headerTable)
													.toString();
						}
						rs = db.GetResultSet(sql);
						// Each header row overwrites the previous values, so the last row read
						// supplies the header and end sections.
						while (rs.next()) {
							header = rs.getString("HEADER_BEGIN_SECTION");
							end = rs.getString("HEADER_END_SECTION");
						}
						is = new ByteArrayInputStream(header == null ? "".getBytes() : header.getBytes());
						// AppendFile is given the full path; the header must go in first because
						// the content and end are appended after it.
						Utility.AppendFile(new StringBuffer(path).append(fileName).toString(), is);
						is.close();

						rs.close();
					}
					// "Y" selects the column as a plain CLOB; otherwise the column is read through
					// the Oracle XMLType extract(...,'/').getClobVal() call, which returns the
					// whole document as a CLOB.
					if (isClob != null && !isClob.equals("") && isClob.equalsIgnoreCase("Y")) {
						sql = new StringBuffer("select ")
												.append(contentColumn)
												.append(" value from ")
												.append(contentTable)
												.append(" where ")
												.append(keyColumn)
												.append(" = '")
												.append(transactionID)
												.append("'")
												.toString();
					}
					else {
						sql = new StringBuffer("select extract(")
												.append(contentColumn)
												.append(",'/').getClobVal() value from ")
												.append(contentTable)
												.append(" where ")
												.append(keyColumn)
												.append(" = '")
												.append(transactionID)
												.append("'")
												.toString();
					}

					rs = db.GetResultSet(sql);
					// Each matching row's CLOB is appended as an ASCII stream in result order, so
					// rows are joined with no separator.
					while (rs.next()) {
						clob = rs.getClob(1);
						is = clob.getAsciiStream();
						Utility.AppendFile(new StringBuffer(path).append(fileName).toString(), is);
						is.close();
						is = null;
						clob = null;
					}
					is = new ByteArrayInputStream(end == null ? "".getBytes() : end.getBytes());
					Utility.AppendFile(new StringBuffer(path).append(fileName).toString(), is);
					is.close();
					// The path is returned even when no content rows matched.
					retString = new StringBuffer(path).append(fileName).toString();
					db.CommitTransaction();
					db.KeepConnectionAfterExecute(false);
					db.EndTransaction();
				}
				else if (counter > 9) {//With a store procedure result: check it, then get data from database and generate files
					// The flag is compared without regard to case; a null flag fails too, and the
					// message then shows "null".
					if (storeProcedureFlag == null || !storeProcedureFlag.equalsIgnoreCase("ok")) {
						throw new RemoteException(new StringBuffer()
																.append("Call store procedure fail. It returns:  ")
																.append(storeProcedureFlag)
																.toString());
					}

					db.KeepConnectionAfterExecute(true);
					db.BeginTransaction();
					if (headerTable != null && !headerTable.equals("")) {
						if (keyColumn != null && !keyColumn.equalsIgnoreCase("") && transactionID != null && !transactionID.equalsIgnoreCase("")) {
							sql = new StringBuffer("select * from ")
													.append(headerTable)
													.append(" where ")
													.append(keyColumn)
													.append(" = '")
													.append(transactionID)
													.append("'")
													.toString();

						}
						else {
							sql = new StringBuffer("select * from ")
													.append(headerTable)
													.toString();
						}
						rs = db.GetResultSet(sql);
						while (rs.next()) {
							header = rs.getString("HEADER_BEGIN_SECTION");
							end = rs.getString("HEADER_END_SECTION");
						}
						// The header is written here only outside batch mode and only when both
						// header and end exist, so the two sections are written as a pair or not
						// at all.
						if ((batchInd != null && !batchInd.equalsIgnoreCase("") && batchInd.equalsIgnoreCase("Y")) || header == null || end == null) {//For batch processing, header will be appended later
							rs.close();
						}
						else {
							is = new ByteArrayInputStream(header == null ? "".getBytes() : header.getBytes());
							Utility.AppendFile(new StringBuffer(path).append(fileName).toString(), is);
							is.close();

							rs.close();
						}
					}
					// Batch mode: column 1 is the batch ID, column 2 the record ID, and column 3
					// the content.
					if (batchInd != null && !batchInd.equalsIgnoreCase("") && batchInd.equalsIgnoreCase("Y")) {
						if (orderBy != null && !orderBy.equalsIgnoreCase("")) {
							if (isClob != null && !isClob.equals("") && isClob.equalsIgnoreCase("Y")) {
								sql = new StringBuffer("select ")
														.append(batchID)
														.append(", ")
														.append(recordID)
														.append(", ")
														.append(contentColumn)
														.append(" value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID).append("' order by ")
														.append(orderBy)
														.toString();
							}
							else {
								sql = new StringBuffer("select ")
														.append(batchID)
														.append(", ")
														.append(recordID)
														.append(", extract(")
														.append(contentColumn)
														.append(",'/').getClobVal() value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID).append("' order by ")
														.append(orderBy)
														.toString();
							}
						}
						else {
							if (isClob != null && !isClob.equals("") && isClob.equalsIgnoreCase("Y")) {
								sql = new StringBuffer("select ")
														.append(batchID)
														.append(", ")
														.append(recordID)
														.append(", ")
														.append(contentColumn)
														.append(" value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID)
														.append("'")
														.toString();
							}
							else {
								sql = new StringBuffer("select ")
														.append(batchID)
														.append(", ")
														.append(recordID)
														.append(", extract(")
														.append(contentColumn)
														.append(",'/').getClobVal() value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID)
														.append("'")
														.toString();
							}
						}
						rs = db.GetResultSet(sql);
						// Key set taken before the map is filled; a Hashtable key set is a live
						// view, so it shows the keys added below.
						if (rs != null) {
							int batchIDNum = 0;
							int tmpBatchIDNum = 0;
							Set set = recordIDHT.keySet();

							while (rs.next()) {
								// One entry is kept per distinct batch ID and later rows overwrite
								// the record ID; only the keys are used. Rows (1,10), (1,11),
								// (2,12) give the keys {1, 2}.
								recordIDHT.put(new Integer(rs.getInt(1)), new Integer(rs.getInt(2)));
							}
							//Write the header to one file per batch
							Iterator itr = set.iterator();
							// One file per batch, in key iteration order, which Hashtable does not
							// define.
							while (itr.hasNext()) {
								is = new ByteArrayInputStream(header == null ? "".getBytes() : header.getBytes());
								batchIDNum = ((Integer) itr.next()).intValue();
								// The batch ID is inserted before the extension: with "out.xml"
								// and batch 2, the file is "out_2.xml" under the temporary
								// directory.
								Utility.AppendFile(new StringBuffer(path)
																	.append(fileName.substring(0, fileName.lastIndexOf(".")))
																	.append("_")
																	.append(batchIDNum)
																	.append(fileName.substring(fileName.lastIndexOf(".")))
																	.toString(), is);

								//add file name to arraylist
								retFileNameList.add(	new StringBuffer(path)
																				.append(fileName.substring(0, fileName.lastIndexOf(".")))
																				.append("_")
																				.append(batchIDNum)
																				.append(fileName.substring(fileName.lastIndexOf(".")))
																				.toString());
								// Each batch file path is added once, so the returned list has one
								// entry per distinct batch ID.
								is.close();
								is = null;
							}
							//get lob data from db
							rs.beforeFirst();
							while (rs.next()) {
								batchIDNum = rs.getInt(1);
								clob = rs.getClob(3);
								itr = set.iterator();

								// The inner loop finds the key equal to this row's batch ID; every
								// row's ID is a key, so each row's content is appended once, to
								// its own batch file.
								while (itr.hasNext()) {
									tmpBatchIDNum = ((Integer) itr.next()).intValue();
									if (tmpBatchIDNum != batchIDNum) {
										continue;
									}
									is = clob.getAsciiStream();
									Utility.AppendFile(new StringBuffer(path)
																				.append(fileName.substring(0, fileName.lastIndexOf(".")))
																				.append("_")
																				.append(batchIDNum)
																				.append(fileName.substring(fileName.lastIndexOf(".")))
																				.toString(), is);
									is.close();
									is = null;
								}
								clob = null;
							}
							//Write END flag to the file
							itr = set.iterator();
							// Batch files always get the end section, empty if it is missing,
							// unlike the paged and combined modes.
							while (itr.hasNext()) {
								is = new ByteArrayInputStream(end == null ? "".getBytes() : end.getBytes());
								batchIDNum = ((Integer) itr.next()).intValue();
								Utility.AppendFile(new StringBuffer(path)
																	.append(fileName.substring(0, fileName.lastIndexOf(".")))
																	.append("_")
																	.append(batchIDNum)
																	.append(fileName.substring(fileName.lastIndexOf(".")))
																	.toString(), is);
								is.close();
								is = null;
							}
						}
					}
					else if (batchInd == null || batchInd.equalsIgnoreCase("") || !batchInd.equalsIgnoreCase("N")) {
						if (orderBy != null && !orderBy.equalsIgnoreCase("")) {
							if (isClob != null && !isClob.equals("") && isClob.equalsIgnoreCase("Y")) {
								sql = new StringBuffer("select ")
														.append(contentColumn)
														.append(" value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID)
														.append("' order by ")
														.append(orderBy)
														.toString();
							}
							else {
								sql = new StringBuffer("select extract(")
														.append(contentColumn)
														.append(",'/').getClobVal() value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID)
														.append("' order by ")
														.append(orderBy)
														.toString();
							}

						}
						else {
							if (isClob != null && !isClob.equals("") && isClob.equalsIgnoreCase("Y")) {
								sql = new StringBuffer("select ")
														.append(contentColumn)
														.append(" value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID).append("'")
														.toString();
							}
							else {
								sql = new StringBuffer("select extract(")
														.append(contentColumn)
														.append(",'/').getClobVal() value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID).append("'")
														.toString();
							}
						}
						/**
						 * rowID given: return the records from row rowID on,
						 * up to row maxRow unless maxRow is -1 or not given.
						 */
						if (rowID != null && !rowID.equalsIgnoreCase("") && maxRow != null && !maxRow.equalsIgnoreCase("") && !maxRow.equalsIgnoreCase("-1")) {
							// ROWNUM paging: with first row 11 and last row 20, rows 11 to 20 of
							// the ordered query are returned. The last row is a row number, not a
							// count, and a last row given without a first row is ignored.
							sql = new StringBuffer("select * from (select a.*,rownum rnum from (")
													.append(sql)
													.append("  ) a where rownum <= ")
													.append(maxRow)
													.append(") where rnum >= ")
													.append(rowID)
													.toString();
						}
						else if (rowID != null && !rowID.equalsIgnoreCase("") && (maxRow == null || maxRow.equalsIgnoreCase("") || maxRow.equalsIgnoreCase("-1"))) {
							sql = new StringBuffer("select * from (select a.*,rownum rnum from (")
													.append(sql)
													.append("  ) a ) where rnum >= ")
													.append(rowID)
													.toString();
						}
						rs = db.GetResultSet(sql);
						// Only column 1 is read, so the extra rnum column added by paging does no
						// harm; the returned path is set only when at least one row exists.
						while (rs.next()) {
							clob = rs.getClob(1);
							is = clob.getAsciiStream();
							Utility.AppendFile(new StringBuffer(path).append(fileName).toString(), is);
							is.close();
							is = null;
							clob = null;
							retString = new StringBuffer(path).append(fileName).toString();
						}
						// The end is written only when the header was written above, keeping the
						// pair together.
						if (header != null && end != null) {
							is = new ByteArrayInputStream(end == null ? "".getBytes() : end.getBytes());
							Utility.AppendFile(new StringBuffer(path).append(fileName).toString(), is);
							is.close();
						}
					}
					else {//Batch indicator N: the records of all batches go into one file
						if (orderBy != null && !orderBy.equalsIgnoreCase("")) {
							if (isClob != null && !isClob.equals("") && isClob.equalsIgnoreCase("Y")) {
								sql = new StringBuffer("select ")
														.append(batchID)
														.append(", ")
														.append(recordID)
														.append(", ")
														.append(contentColumn)
														.append(" value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID).append("' order by ")
														.append(orderBy)
														.toString();
							}
							else {
								sql = new StringBuffer("select ")
														.append(batchID)
														.append(", ")
														.append(recordID)
														.append(", extract(")
														.append(contentColumn)
														.append(",'/').getClobVal() value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID).append("' order by ")
														.append(orderBy)
														.toString();
							}
						}
						else {
							if (isClob != null && !isClob.equals("") && isClob.equalsIgnoreCase("Y")) {
								sql = new StringBuffer("select ")
														.append(batchID)
														.append(", ")
														.append(recordID)
														.append(", ")
														.append(contentColumn)
														.append(" value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID)
														.append("'")
														.toString();
							}
							else {
								sql = new StringBuffer("select ")
														.append(batchID)
														.append(", ")
														.append(recordID)
														.append(", extract(")
														.append(contentColumn)
														.append(",'/').getClobVal() value from ")
														.append(contentTable)
														.append(" where ")
														.append(keyColumn)
														.append(" = '")
														.append(transactionID)
														.append("'")
														.toString();
							}
						}
						rs = db.GetResultSet(sql);
						if (rs != null) {
							int batchIDNum = 0;
							int tmpBatchIDNum = 0;
							Set set = recordIDHT.keySet();

							// Same batch-to-record map as in batch mode; here it only shows
							// whether any rows matched.
							while (rs.next()) {
								batchIDNum = rs.getInt(1);
								recordIDHT.put(new Integer(rs.getInt(1)), new Integer(rs.getInt(2)));
							}
							// With no matching rows, no file is started and the output value stays
							// null.
							if (recordIDHT != null && recordIDHT.size() > 0) {
								// The header, if any, is already in the file, so this only starts it.
								is = new ByteArrayInputStream("".getBytes());
								// Joining the name before and after the last dot gives back the
								// original file name, so the content goes into the same file as
								// any header written earlier.
								Utility.AppendFile(new StringBuffer(path)
																	.append(fileName.substring(0, fileName.lastIndexOf(".")))
																	.append(fileName.substring(fileName.lastIndexOf(".")))
																	.toString(), is);
								retString = new StringBuffer(path).append(fileName).toString();
								is.close();
								is = null;
								Iterator itr = set.iterator();
								//get lob data from db
								rs.beforeFirst();
								// Each row is matched to its batch key as in batch mode, so every
								// row's content is appended once, in result order, to the single
								// file.
								while (rs.next()) {
									batchIDNum = rs.getInt(1);
									clob = rs.getClob(3);
									itr = set.iterator();

									while (itr.hasNext()) {
										tmpBatchIDNum = ((Integer) itr.next()).intValue();
										if (tmpBatchIDNum != batchIDNum) {
											continue;
										}
										is = clob.getAsciiStream();
										Utility.AppendFile(new StringBuffer(path)
																					.append(fileName.substring(0, fileName.lastIndexOf(".")))
																					.append(fileName.substring(fileName.lastIndexOf(".")))
																					.toString(), is);
										is.close();
										is = null;
									}
									clob = null;
								}
								//Write END flag to the file
								if (header != null && end != null) {
									is = new ByteArrayInputStream(end == null ? "".getBytes() : end.getBytes());
									Utility.AppendFile(new StringBuffer(path)
																		.append(fileName.substring(0, fileName.lastIndexOf(".")))
																		.append(fileName.substring(fileName.lastIndexOf(".")))
																		.toString(), is);
									is.close();
									is = null;
								}
							}
						}
					}
					// Commit comes before the connection is released; the same order is used in
					// the nine-parameter path.
					db.CommitTransaction();
					db.KeepConnectionAfterExecute(false);
					db.EndTransaction();

				}//end If
			}//end else

		}
		catch (Exception e) {
			// On failure the transaction is rolled back and the connection released; a
			// SQLException during rollback is thrown in place of the original error.
			try {
				if (db != null) {
					db.RollBackTransaction();
					db.KeepConnectionAfterExecute(false);
					db.EndTransaction();
				}
			}
			catch (SQLException e1) {
				throw new RemoteException(Phrase.InternalError, e1);
			}
			throw new RemoteException(Phrase.InternalError, e);
		}
		finally {
			// Runs on success and on failure, closing the last result set, the adapter and any
			// stream still open; an error here replaces any pending exception.
			try {
				if (rs != null)
					rs.close();
				if (db != null)
					db.Close();
				if (is != null) {
					is.close();
				}

			}
			catch (Exception e) {
				throw new RemoteException(Phrase.InternalError, e);
			}
		}

		// The parameter name is the bare file name, without the directory, even in batch mode
		// where the files carry batch suffixes.
		getOutputParameter().setParameterName(fileName);
		// Batch mode returns the list of per-batch paths, or null when no batch produced a file;
		// every other mode returns the single path or null.
		if (batchInd != null && !batchInd.equalsIgnoreCase("") && batchInd.equalsIgnoreCase("Y")) {
			if (retFileNameList != null && retFileNameList.size() > 0) {
				getOutputParameter().setParameterValue(retFileNameList);
			}
			else {
				getOutputParameter().setParameterValue(null);
			}
		}
		else {
			getOutputParameter().setParameterValue(retString);
		}

		// The final component in the pipeline logs with the complete status; others log a simple
		// completion message.
		if (opLog.isLastComponent()) {
			WriteLog("The transaction has completed,no further action will be taken on the request/submission." , Phrase.CompleteStatus, opLog.isLastComponent());
		}
		else {
			WriteLog("The GetDataFromDatabase process is done.");
		}
		return getOutputParameter();
	}

	public String getAliasName() {
		return super.getAliasName();
	}

	public void setAliasName(String value) {
		super.setAliasName(value);
	}

}

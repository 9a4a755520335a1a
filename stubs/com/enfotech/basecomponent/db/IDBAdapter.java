// Stand-in for the base library's database adapter.
package com.enfotech.basecomponent.db;

import com.enfotech.basecomponent.typelib.data.ParameterCollection;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface IDBAdapter
{
	ResultSet GetResultSet(String sql) throws SQLException;

	ResultSet GetResultSet(String sql, Object[] values) throws SQLException;

	boolean ExecuteNonQuery(String sql) throws SQLException;

	boolean ExecuteNonQuery(String sql, Object[] values) throws SQLException;

	ParameterCollection CallProceduerNonQuery(String name, ParameterCollection parameters) throws SQLException;

	void BeginTransaction() throws SQLException;

	void CommitTransaction() throws SQLException;

	void RollBackTransaction() throws SQLException;

	void EndTransaction() throws SQLException;

	void KeepConnectionAfterExecute(boolean keep);

	void Close() throws SQLException;
}

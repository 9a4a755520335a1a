// Stand-in for the base library's JDBC database adapter, over java.sql.
package com.enfotech.basecomponent.db;

import com.enfotech.basecomponent.typelib.data.Parameter;
import com.enfotech.basecomponent.typelib.data.ParameterCollection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class JDBCDataAdapter implements IDBAdapter
{
	private String url;
	private String user;
	private String password;
	private Connection conn;
	private boolean keepConnection;

	public JDBCDataAdapter(String url, String user, String password)
	{
		this.url = url;
		this.user = user;
		this.password = password;
	}

	private Connection Open() throws SQLException
	{
		if (conn == null)
		{
			conn = DriverManager.getConnection(url, user, password);
		}
		return conn;
	}

	/**
	 * Closes the connection after a statement, unless it is kept or a transaction is open.
	 */
	private void Release() throws SQLException
	{
		if (!keepConnection && conn != null && conn.getAutoCommit())
		{
			Close();
		}
	}

	private PreparedStatement Prepare(String sql, Object[] values) throws SQLException
	{
		PreparedStatement stmt = Open().prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		for (int i = 0; i < values.length; i++)
		{
			stmt.setObject(i + 1, values[i]);
		}
		return stmt;
	}

	/**
	 * @return a scrollable result set; its connection stays open until Close
	 */
	public ResultSet GetResultSet(String sql) throws SQLException
	{
		return GetResultSet(sql, new Object[0]);
	}

	public ResultSet GetResultSet(String sql, Object[] values) throws SQLException
	{
		return Prepare(sql, values).executeQuery();
	}

	public boolean ExecuteNonQuery(String sql) throws SQLException
	{
		return ExecuteNonQuery(sql, new Object[0]);
	}

	/**
	 * @return true when the statement changed any row
	 */
	public boolean ExecuteNonQuery(String sql, Object[] values) throws SQLException
	{
		try (PreparedStatement stmt = Prepare(sql, values))
		{
			return stmt.executeUpdate() > 0;
		}
		finally
		{
			Release();
		}
	}

	/**
	 * Calls {call name(?, ...)} with the parameters in order; those of Direction 2 are output
	 * parameters and get their Value from the call.
	 */
	public ParameterCollection CallProceduerNonQuery(String name, ParameterCollection parameters) throws SQLException
	{
		StringBuffer sql = new StringBuffer("{call ").append(name).append("(");
		for (int i = 0; i < parameters.Count(); i++)
		{
			sql.append(i == 0 ? "?" : ", ?");
		}
		try (CallableStatement stmt = Open().prepareCall(sql.append(")}").toString()))
		{
			for (int i = 0; i < parameters.Count(); i++)
			{
				Parameter p = parameters.Item(i);
				if (p.Direction == 2)
				{
					stmt.registerOutParameter(i + 1, Types.VARCHAR);
				}
				else
				{
					stmt.setObject(i + 1, p.Value, Types.VARCHAR);
				}
			}
			stmt.execute();
			for (int i = 0; i < parameters.Count(); i++)
			{
				if (parameters.Item(i).Direction == 2)
				{
					parameters.Item(i).Value = stmt.getString(i + 1);
				}
			}
			return parameters;
		}
		finally
		{
			Release();
		}
	}

	public void BeginTransaction() throws SQLException
	{
		Open().setAutoCommit(false);
	}

	public void CommitTransaction() throws SQLException
	{
		Open().commit();
	}

	public void RollBackTransaction() throws SQLException
	{
		Open().rollback();
	}

	public void EndTransaction() throws SQLException
	{
		Open().setAutoCommit(true);
		Release();
	}

	public void KeepConnectionAfterExecute(boolean keep)
	{
		this.keepConnection = keep;
	}

	public void Close() throws SQLException
	{
		if (conn != null)
		{
			conn.close();
			conn = null;
		}
	}
}

// Stand-in for the base library's DataSet: the rows of a query, given out as XML.
package com.enfotech.basecomponent.typelib.data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DataSet
{
	private Element root = DocumentHelper.createElement("NewDataSet");

	/**
	 * Reads every row of the result set into a Table element, one child a column.
	 */
	public DataSet(ResultSet rs) throws SQLException
	{
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next())
		{
			Element table = root.addElement("Table");
			for (int i = 1; i <= meta.getColumnCount(); i++)
			{
				table.addElement(meta.getColumnLabel(i)).setText(String.valueOf(rs.getString(i)));
			}
		}
	}

	public String GetXml()
	{
		return root.asXML();
	}
}

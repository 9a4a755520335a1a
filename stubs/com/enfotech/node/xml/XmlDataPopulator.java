// Stand-in for the base library's XmlDataPopulator, in a mapper format of our own:
// <Mapper><Map path="//Facility" table="FACILITY"><Column name="ID" path="ID"/><Column name="TRANS_ID" key="TransactionID"/></Map></Mapper>
// One INSERT with parameters per element at path: a column takes the text at its path under the
// element, or the key value named by key. All in one transaction.
package com.enfotech.node.xml;

import com.enfotech.basecomponent.db.IDBAdapter;
import com.enfotech.basecomponent.typelib.xml.XmlDocument;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class XmlDataPopulator
{
	private static final String SUCCESS = "Success";

	private String mapper;
	private XmlDocument instance;
	private IDBAdapter db;
	private Hashtable keyValues = new Hashtable();

	public XmlDataPopulator(String mapper, XmlDocument instance)
	{
		this.mapper = mapper;
		this.instance = instance;
	}

	public void setDB(IDBAdapter db)
	{
		this.db = db;
	}

	public void setKeyValues(Hashtable keyValues)
	{
		this.keyValues = keyValues;
	}

	/**
	 * @return getSuccess() when every row went in; else the rows are rolled back and the error's text is returned
	 */
	public String Convert() throws Exception
	{
		db.BeginTransaction();
		try
		{
			for (Object m : DocumentHelper.parseText(mapper).getRootElement().elements("Map"))
			{
				Element map = (Element)m;
				List columns = map.elements("Column");
				for (Object n : instance.getDocument().selectNodes(map.attributeValue("path")))
				{
					StringBuffer names = new StringBuffer();
					StringBuffer marks = new StringBuffer();
					ArrayList values = new ArrayList();
					for (int i = 0; i < columns.size(); i++)
					{
						Element column = (Element)columns.get(i);
						names.append(i == 0 ? "" : ", ").append(column.attributeValue("name"));
						marks.append(i == 0 ? "?" : ", ?");
						if (column.attributeValue("key") != null)
						{
							values.add(keyValues.get(column.attributeValue("key")));
						}
						else
						{
							Node value = ((Node)n).selectSingleNode(column.attributeValue("path"));
							values.add(value == null ? null : value.getText());
						}
					}
					db.ExecuteNonQuery(new StringBuffer("insert into ").append(map.attributeValue("table")).append(" (").append(names)
							.append(") values (").append(marks).append(")").toString(), values.toArray());
				}
			}
			db.CommitTransaction();
			return SUCCESS;
		}
		catch (Exception e)
		{
			db.RollBackTransaction();
			return e.toString();
		}
		finally
		{
			db.EndTransaction();
		}
	}

	public String getSuccess()
	{
		return SUCCESS;
	}
}

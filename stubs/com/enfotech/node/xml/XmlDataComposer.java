// Stand-in for the base library's XmlDataComposer, in a mapper format of our own:
// <Mapper><Map path="/Facilities/Facility" sql="select ID, NAME from FACILITY where STATE = :State"/></Mapper>
// The element at path is repeated once per row (none: removed); in each copy a child named like a
// column (ignoring case) gets its value, or with no such child the first column is the text.
// :Name binds the key value Name as a parameter.
package com.enfotech.node.xml;

import com.enfotech.basecomponent.db.IDBAdapter;
import com.enfotech.basecomponent.typelib.xml.XmlDocument;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlDataComposer
{
	private String mapper;
	private XmlDocument template;
	private IDBAdapter db;
	private Hashtable keyValues = new Hashtable();

	public XmlDataComposer(String mapper, XmlDocument template)
	{
		this.mapper = mapper;
		this.template = template;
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
	 * @return the template filled from the database, as XML text
	 */
	public String Generate() throws Exception
	{
		Document doc = template.getDocument();
		for (Object m : DocumentHelper.parseText(mapper).getRootElement().elements("Map"))
		{
			Element map = (Element)m;
			Element target = (Element)doc.selectSingleNode(map.attributeValue("path"));
			if (target == null)
			{
				throw new Exception("The template has no element at " + map.attributeValue("path"));
			}
			ArrayList values = new ArrayList();
			StringBuffer sql = new StringBuffer();
			Matcher name = Pattern.compile(":(\\w+)").matcher(map.attributeValue("sql"));
			while (name.find())
			{
				values.add(keyValues.get(name.group(1)));
				name.appendReplacement(sql, "?");
			}
			name.appendTail(sql);
			List siblings = target.getParent().content();
			int at = siblings.indexOf(target);
			try (ResultSet rs = db.GetResultSet(sql.toString(), values.toArray()))
			{
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next())
				{
					Element copy = target.createCopy();
					boolean filled = false;
					for (int i = 1; i <= meta.getColumnCount(); i++)
					{
						for (Object c : copy.elements())
						{
							if (((Element)c).getName().equalsIgnoreCase(meta.getColumnLabel(i)))
							{
								((Element)c).setText(Objects.toString(rs.getString(i), ""));
								filled = true;
							}
						}
					}
					if (!filled)
					{
						copy.setText(Objects.toString(rs.getString(1), ""));
					}
					siblings.add(++at, copy);
				}
			}
			target.detach();
		}
		return doc.asXML();
	}
}

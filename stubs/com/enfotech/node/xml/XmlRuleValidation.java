// Stand-in for the base library's XmlRuleValidation, in a rules format of our own:
// <Rules><DBSource name="lookup"/><Rule path="/Facility/ID" required="true" message="..."/>
//   <Rule path="/Facility/State" sql="select count(*) from STATE where CODE = ?" message="..."/></Rules>
// A required rule fails where no node is at path or a node's text is blank; an sql rule fails for a
// node whose text, bound to ?, gives a count of 0. The caller puts the adapter into getDBSource().
package com.enfotech.node.xml;

import com.enfotech.basecomponent.db.IDBAdapter;
import com.enfotech.basecomponent.typelib.xml.XmlDocument;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

public class XmlRuleValidation
{
	private XmlDocument rules;
	private XmlDocument source;
	private Hashtable dbSource = new Hashtable();
	private StringBuffer message = new StringBuffer();

	public XmlRuleValidation(XmlDocument rules, XmlDocument source)
	{
		this.rules = rules;
		this.source = source;
		for (Object d : rules.getDocument().getRootElement().elements("DBSource"))
		{
			String name = ((Element)d).attributeValue("name");
			dbSource.put(name, name);
		}
	}

	/**
	 * @return the rules' DBSource names, each to be mapped to its IDBAdapter
	 */
	public Hashtable getDBSource()
	{
		return dbSource;
	}

	public void Validates() throws Exception
	{
		message = new StringBuffer();
		for (Object r : rules.getDocument().getRootElement().elements("Rule"))
		{
			Element rule = (Element)r;
			List nodes = source.getDocument().selectNodes(rule.attributeValue("path"));
			boolean required = "true".equalsIgnoreCase(rule.attributeValue("required"));
			if (required && nodes.isEmpty())
			{
				message.append(rule.attributeValue("message")).append("\n");
			}
			for (Object n : nodes)
			{
				String text = ((Node)n).getText().trim();
				boolean failed = required && text.length() == 0;
				if (!failed && rule.attributeValue("sql") != null)
				{
					try (ResultSet rs = Adapter().GetResultSet(rule.attributeValue("sql"), new Object[] {text}))
					{
						failed = !rs.next() || rs.getInt(1) == 0;
					}
				}
				if (failed)
				{
					message.append(rule.attributeValue("message")).append("\n");
				}
			}
		}
	}

	private IDBAdapter Adapter() throws Exception
	{
		for (Object value : dbSource.values())
		{
			if (value instanceof IDBAdapter)
			{
				return (IDBAdapter)value;
			}
		}
		throw new Exception("No data source was given for the rules.");
	}

	/**
	 * @return the messages of the failed rules, one a line; "" when valid
	 */
	public String GetValidateMessage()
	{
		return message.toString();
	}
}

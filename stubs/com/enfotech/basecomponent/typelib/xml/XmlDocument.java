// Stand-in for the base library's XmlDocument, over dom4j.
package com.enfotech.basecomponent.typelib.xml;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class XmlDocument
{
	private Document document;

	/**
	 * Parses the text; bad XML throws.
	 */
	public void LoadXml(String text) throws Exception
	{
		document = DocumentHelper.parseText(text);
	}

	public Document getDocument()
	{
		return document;
	}
}

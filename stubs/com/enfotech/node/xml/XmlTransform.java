// Stand-in for the base library's XmlTransform: an XSLT transformation with javax.xml.transform.
package com.enfotech.node.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlTransform
{
	public String Transform(String xml, String xslt) throws Exception
	{
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xslt)))
				.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
		return out.toString();
	}
}

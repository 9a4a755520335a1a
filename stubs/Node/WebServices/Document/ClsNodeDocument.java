// Stand-in for the node's Node.WebServices.Document.ClsNodeDocument: a named, typed document.
package Node.WebServices.Document;

public class ClsNodeDocument
{
	private String name;
	private String type;
	private byte[] content;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void setContent(byte[] content)
	{
		this.content = content;
	}
}

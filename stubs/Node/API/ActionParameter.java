// Stand-in for the node's Node.API.ActionParameter: the engine's IActionParameter object.
package Node.API;

import DataFlow.Component.Interface.IActionParameter;

public class ActionParameter implements IActionParameter
{
	private String name;
	private String type;
	private Object value;
	private int direction;

	public String getParameterName()
	{
		return name;
	}

	public void setParameterName(String name)
	{
		this.name = name;
	}

	public String getParameterType()
	{
		return type;
	}

	public void setParameterType(String type)
	{
		this.type = type;
	}

	public Object getParameterValue()
	{
		return value;
	}

	public void setParameterValue(Object value)
	{
		this.value = value;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}
}

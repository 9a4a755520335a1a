// Stand-in for the base library's stored-procedure parameter.
package com.enfotech.basecomponent.typelib.data;

public class Parameter
{
	public String ParameterName;
	public int Size;
	/** 2 is an output parameter */
	public int Direction;
	public Object Value;

	public Parameter()
	{
	}

	public Parameter(String name, Object value)
	{
		this.ParameterName = name;
		this.Value = value;
	}
}

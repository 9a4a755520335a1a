// Stand-in for the base library's ordered list of stored-procedure parameters.
package com.enfotech.basecomponent.typelib.data;

import java.util.ArrayList;

public class ParameterCollection
{
	private ArrayList<Parameter> items = new ArrayList<Parameter>();

	public void Add(Parameter p)
	{
		items.add(p);
	}

	public int Count()
	{
		return items.size();
	}

	public Parameter Item(int index)
	{
		return items.get(index);
	}
}

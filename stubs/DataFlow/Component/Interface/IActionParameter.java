// Stand-in for the node's data-flow contract: one named, typed parameter passed between components.
package DataFlow.Component.Interface;

public interface IActionParameter
{
	String getParameterName();

	void setParameterName(String name);

	String getParameterType();

	void setParameterType(String type);

	Object getParameterValue();

	void setParameterValue(Object value);

	void setDirection(int direction);
}

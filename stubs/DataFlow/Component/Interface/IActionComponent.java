// Stand-in for the node's data-flow contract: what every plug-in component implements.
package DataFlow.Component.Interface;

import java.util.ArrayList;

public interface IActionComponent
{
	IActionParameter Execute(ArrayList input, IActionOperationLog opLog) throws Exception;

	String getAliasName();

	void setAliasName(String aliasName);
}

// Stand-in for the node's data-flow contract: the partner node web methods.
package DataFlow.Component.Interface;

public class OperationWebMethod
{
	public static final String QUERY = "QUERY";
	public static final String SUBMIT = "SUBMIT";
}

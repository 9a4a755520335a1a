// Stand-in for the node's data-flow contract: parameter directions.
package DataFlow.Component.Interface;

public class ActionParameterDirection
{
	public static final int Output = 2;
}

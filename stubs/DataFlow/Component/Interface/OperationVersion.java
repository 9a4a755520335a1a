// Stand-in for the node's data-flow contract: the partner node protocol versions.
package DataFlow.Component.Interface;

public class OperationVersion
{
	public static final String VER_11 = "1.1";
	public static final String VER_20 = "2.0";
}

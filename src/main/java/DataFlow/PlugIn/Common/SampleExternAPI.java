/*
 * Minimal action component: Execute ignores its input and log, prints a fixed line to standard
 * output, and returns null where other components return an output parameter.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import java.util.ArrayList;

public class SampleExternAPI extends BaseComponent implements IActionComponent
{
    public SampleExternAPI() throws Exception
    {
    }
    public IActionParameter Execute(ArrayList input,IActionOperationLog opLog) throws Exception
    {
        System.out.println("this is Sample External API.");
        return null;
    }
}

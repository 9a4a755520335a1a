/*
 * Runs a component chosen at run time, named by the "classFullName" parameter. That class is
 * loaded, created through its no-argument constructor and run with the same input list and
 * operation log as this component. A class that cannot be found, cannot be created or is not an
 * IActionComponent fails the step, which is recorded with WriteFault and rethrown.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;

import java.util.ArrayList;

/**
 * @ClassName: ExternalAPI
 * @Description: Using java reflection to invoke new dynamic class for processing.
 */
public class ExternalAPI extends BaseComponent implements IActionComponent {
	public ExternalAPI() throws Exception {
	}

	public IActionParameter Execute(ArrayList input , IActionOperationLog opLog) throws Exception {
		this.setActionOperationLog(opLog);
		this.setInputParameter(input);
		try{
			IActionParameter clsName = this.GetActionParameter(input , "classFullName");
			/*Check the properity is completed or not */
			if(clsName==null){
				throw new Exception("Can't find the proper setting for external API!");
			}
			/* Process */
			Class executeClass = Class.forName((String)GetValue(clsName));
			Object obj = executeClass.newInstance();
			IActionComponent comp = (IActionComponent)obj;
			comp.setAliasName(getAliasName());
			// The inner component takes this component's alias before running, and the whole
			// parameter object it returns becomes the value of this component's output parameter.
			this.getOutputParameter().setParameterValue(comp.Execute(input , opLog));
			/*End*/
			//write a log
			if(opLog.isLastComponent()){
				this.WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
			}else{
				this.WriteLog("The calling external API process is done.");
			}
			return this.getOutputParameter();
		}catch(Exception ex){
			this.WriteFault("There is a problem in external API process.", ex);
			throw ex;
		}
	}

}

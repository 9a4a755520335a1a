/*
 * Builds a multi-line text record of the current step, writes it at INFO level to the
 * administration logger, and then logs the step's own status. The record always starts with the
 * current system time. The transaction ID, data flow name and requested IP are each added only
 * when the matching input parameter is present with a non-null value, while the printed values
 * come from the operation log. An optional attachment is appended as text. The output parameter is
 * returned without being set here, and errors are recorded and rethrown.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;
import Node.Utils.LoggingUtils;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.basecomponent.typelib.data.DataSet;

import java.util.ArrayList;

import org.apache.log4j.Level;

/**
 * @ClassName: Logger
 * @Description: plugIn for logging 
 */
public class Logger extends BaseComponent implements IActionComponent {
	
	/**
	 * @throws Exception
	 * @Title: Logger
	 * @Description: go to default constructor
	 */
	public Logger() throws Exception {
	}
	
	@SuppressWarnings({ "unchecked" })
	/**
	 * @Method:	Execute
	 * @see DataFlow.Component.Interface.IActionComponent#Execute(java.util.ArrayList, DataFlow.Component.Interface.IActionOperationLog)
	 */
	public IActionParameter Execute(ArrayList input , IActionOperationLog opLog) throws Exception {
		this.setActionOperationLog(opLog);
		this.setInputParameter(input);
		try{
			// These three parameters act only as switches: CheckValue tests their values for null,
			// but the values themselves are never printed.
			IActionParameter trans = this.GetActionParameter(input , "transactionID");
			IActionParameter dataFlow = this.GetActionParameter(input , "dataFlow");
			IActionParameter requestIP = this.GetActionParameter(input , "RequestedIP");
			IActionParameter attachment = this.GetActionParameter(input , "attachment");
			
			/* process */
			StringBuffer sb = new StringBuffer();
			//system date
			sb.append("\nDate Time: "+Utility.GetSysTimeString());
			//transaction id
			if(CheckValue(trans))
				sb.append("\nTransaction ID: "+opLog.getTransactionID());		
			//dataflow name 
			if(CheckValue(dataFlow))
				sb.append("\nDataFlow: "+opLog.getOperationName());
			//request IP
			if(CheckValue(requestIP))
				sb.append("\nRequested IP: "+opLog.getRequestedIP());	
			// some body data type is not fixed.
			if(attachment!=null && attachment.getParameterValue()!=null ){
				Object obj = GetValue(attachment);
				// A String is appended as is, a byte array is decoded with the platform charset, a
				// DataSet is written as its XML, and a document array adds each document's content
				// on its own line; any other type adds nothing.
				if(obj instanceof String)
					sb.append("\n"+obj.toString());	
				else if(obj instanceof byte[]){
					byte[] buff = (byte[]) obj;
					sb.append("\n"+new String(buff));
				}else if(obj instanceof DataSet){
					sb.append("\n"+((DataSet)obj).GetXml());
				}else if(obj instanceof ClsNodeDocument[]){
					ClsNodeDocument[] docs = (ClsNodeDocument[])obj;
					for(int i=0;i<docs.length;i++){
						sb.append("\n"+new String(docs[i].getContent()));
					}
				}						
			}
			// The trailing newline ends the record, so consecutive records in the log stay
			// separated.
			sb.append("\n");
			/*End*/
			LoggingUtils.Log(sb.toString(), Level.INFO,
					Phrase.AdministrationLoggerName);
			//write a log
			if(opLog.isLastComponent()){
				this.WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
			}else{
				this.WriteLog("The probe process is done.");
			}
			return this.getOutputParameter();
		}catch(Exception ex){
			this.WriteFault("There is a problem in probe process.", ex);
			throw ex;
		}
	}
	
	/**
	 * @Name: CheckValue 
	 * @param ap
	 * @return Check the value from the IActionParameter, so make sure the value not is null.
	 */
	private boolean CheckValue(IActionParameter ap) {
		// Returns true only when the parameter exists and its value is non-null; because the value
		// is cast to String, a value of any other type makes this check throw a
		// ClassCastException.
		boolean b = false;
		if(ap==null)
			return b;
		if((String)GetValue(ap)!=null)
			b = true;
		return b;
	}

}

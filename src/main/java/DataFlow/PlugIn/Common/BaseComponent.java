package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.ActionParameterDirection;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.API.ActionParameter;
import Node.Configuration.JNDI.JNDIResources;
import Node.DB.DBManager;
import Node.DB.Interfaces.Configuration.IConfigurationMgr;
import Node.DB.Interfaces.INodeOperationLog;
import Node.Phrase;
import Node.Utils.Utility;

import com.enfotech.basecomponent.db.IDBAdapter;
import com.enfotech.basecomponent.typelib.data.DataSet;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Description: BaseComponent class, contains GetVaule(exp(string name)) to return the value of a parameter;
 * 				GetDBAdapter(exp(String DBName)) to return a Db connection;
 * 				GetFileContent(exp(String filename)) to return a file content.
 * 
 */

public abstract class BaseComponent
{
	private String aliasName;						//acutal execute name
	/**
	 * The logger is fetched once per instance at construction, so every Write* call goes through
	 * the same node operation log.
	 */
	private INodeOperationLog logger = DBManager.GetNodeOperationLog(Phrase.WebServicesLoggerName);
	
	private ArrayList input;						//input parameter
	private IActionOperationLog opLog;				//operation log object
	private IActionParameter outputPar = new ActionParameter();		//output parameter
	private IActionParameter logMessage;			//log message override parameter
	private IActionParameter faultMessage;			//fault message override parameter
	
	/**
	 * Construct Object
	 */
	public BaseComponent() throws Exception
	{
		// Every component starts with an output parameter named "output" of type System.Object;
		// subclasses rename it and fill in its value.
		this.outputPar.setParameterName("output");
		this.outputPar.setParameterType("System.Object");
		this.outputPar.setDirection(ActionParameterDirection.Output);
	}
	
	/**
	 * @return the aliasName
	 */
	public String getAliasName()
	{
		return aliasName;
	}

	/**
	 * @param aliasName the aliasName to set
	 */
	public void setAliasName(String aliasName)
	{
		this.aliasName = aliasName;
	}

	/**
	 * @return the opLog
	 */
	public IActionOperationLog getActionOperationLog()
	{
		return this.opLog;
	}
	
	/**
	 * @param opLog the opLog to set
	 */
	public void setActionOperationLog(IActionOperationLog opLog)
	{
		this.opLog = opLog;
	}
	
	/**
	 * @return the output
	 */
	public IActionParameter getOutputParameter()
	{
		return outputPar;
	}
	
	/**
	 * @param outputPar the output to set
	 */
	public void setOutputParameter(IActionParameter outputPar)
	{
		this.outputPar = outputPar;
	}
	
	/**
	 * @return a arraylist of action parameters
	 */
	public ArrayList getInputParameter()
	{
		return this.input;
	}
	
	/**
	 * set new input parameter after removing the logMessage & faultMessage parameters
	 * and then set input parameter to this BaseComponent
	 */
	public void setInputParameter(ArrayList input)
	{
		// The caller's list is kept by reference and the override parameters are removed from that
		// same list, so the caller sees them gone too.
		this.input = input;
		
		logMessage = GetActionParameter(input,"logMessage");
		faultMessage = GetActionParameter(input, "faultMessage");
		
		if (logMessage!=null)
		{
			// Removing them here keeps "logMessage" and "faultMessage" out of the data that
			// subclasses read as inputs.
			input.remove(logMessage);
		}
		
		if (faultMessage != null)
		{
			input.remove(faultMessage);
		}
	}
	
	/**
	 * Get the action parameter by name
	 * @param input : an array of the component the input parameters
	 * @param name : the name of the parameter
	 * @return the action parameter
	 */
	protected IActionParameter GetActionParameter(ArrayList input, String name)
	{
		// Matching ignores case and surrounding spaces, so " Source " and "source" find the same
		// parameter; the first match in list order wins.
		name = name.toLowerCase().trim();
		for (int i = 0; i < input.size(); i++)
		{
			IActionParameter p = (IActionParameter)input.get(i);
			if (p.getParameterName().toLowerCase().trim().equals(name))
			{
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Get the real value of the action parameter 
	 * @param par : the action parameter  
	 * @return the value of the parameter
	 */
	protected Object GetValue(IActionParameter par)
	{
		if (par == null)
		{
			return null;
		}

		// A parameter whose value is another parameter is followed down the chain until a
		// non-parameter value is reached.
		Object obj = par.getParameterValue();
		
		if (obj instanceof IActionParameter)
		{
			obj = this.GetValue((IActionParameter)obj);
		}
		
		if (obj instanceof String)
		{
			return (new StringBuffer().append(obj)).toString().trim();
		}
		else if (obj instanceof String[])
		{
			String[] objArr = (String[])obj;
			// Only the first element of a String array is used; an empty array throws
			// ArrayIndexOutOfBoundsException.
			return (objArr[0]).trim();
		}
		else if (obj instanceof DataSet)
		{
			// A DataSet is turned into its XML text, so callers get a String rather than the
			// DataSet.
			return ((DataSet)obj).GetXml();
		}
		else
		{
			return obj;
		}
	}
	
	/**
	 * get the realtime name of the parameter
	 * @param par the action parameter
	 * @return the realtime name of the parameter
	 */
	protected String GetName(IActionParameter par)
	{
		String name = null;

		if (par == null)
		{
			// A null parameter gives an empty name, not null.
			return "";
		}

		Object obj = par.getParameterValue();
		
		if (obj instanceof IActionParameter)
		{
			// For a chained parameter the name comes from the innermost parameter, the same one
			// GetValue reads the value from.
			name = this.GetName((IActionParameter)obj);
		}
		else
		{
			name = par.getParameterName();
		}
		
		return name;
	}
	
	/**
	 * create a DB connection for the queryString
	 * @param dbStr : database name
	 * @return a JDBCDataAdapter object
	 * @throws Exception 
	 */
	protected IDBAdapter GetDBAdapter(String dbStr) throws Exception
	{
		if (dbStr == null || dbStr.trim().length() == 0)
		{
			throw new Exception("The data source is empty!");
		}
		
		IDBAdapter retDB = null;
		
		try
		{
			// A source containing "jdbc:oracle:thin" is treated as a direct connection string;
			// anything else is looked up by name.
			if (dbStr.indexOf("jdbc:oracle:thin")!=-1)
			{
				retDB = JNDIResources.GetDirectDB(dbStr);
			}
			else
			{
				retDB = JNDIResources.GetDB(dbStr);
			}
			
			return retDB;
		}
		catch(Exception e)
		{
			// The cause is folded into the message text, so only its toString survives, not the
			// original exception object.
			throw new Exception("Couldn't get database connection for '" + dbStr + "': " + e.toString());
		}
	}
	
	/**
	 * return a file's contents
	 * @param filename : the file's name
	 * @param filetype : the file's type(ex, what the extension of the filename)
	 * @return the string of the file's contents
	 */
	protected String GetFileContent(String filename, String filetype)
	{	
		File file = new File(filename);
		
		if (file.exists())
		{
			byte[] buff = Utility.readFile(filename);
			// The bytes are decoded with the platform default charset.
			return new String(buff);
		}
		else
		{
			//get configuration manager
			IConfigurationMgr confMgr = DBManager.GetConfigurationMgr(Phrase.WebServicesLoggerName);
			if (confMgr != null)
			{
				// When the path is not a file on disk, the name and type are used as a
				// configuration key; "" is returned only if there is no configuration manager.
				return confMgr.GetConfig(filename, filetype);
			}
		}
		
		return "";
	}
	
	/**
	 * get file type
	 * @param filename : the file's name
	 * @return the file's type		
	 */
	protected String GetFileType(String filename)
	{
		// The extension is the text after the last dot; for "data.txt" that is "txt". With no dot,
		// lastIndexOf gives -1, so ext is the whole name.
		String ext = (filename==null)?"":filename.substring(filename.lastIndexOf(".")+1);
		
		// That whole-name case is how "no extension" is detected and mapped to "".
		if (filename == null || ext.length() == filename.length())
		{
			return "";
		}
		
		ext = ext.toUpperCase();
		if (ext.equals("TXT"))
		{
			return "FLAT";
		}
		
		return ext;
	}
	
	/**
	 * Write operation log
	 * @param message : the message wrote to the log
	 */
	protected void WriteLog(String message)
	{
		if (this.opLog == null)
		{
			return;
		}
		
		// A non-blank logMessage parameter replaces the caller's message; a blank or missing one
		// keeps the caller's text.
		message = (logMessage == null || (new StringBuffer().append(GetValue(logMessage)).toString().trim().length()==0))?message:new StringBuffer().append(GetValue(logMessage)).toString();
		// The operation log ID is stored as text and parsed here; a non-numeric ID throws
		// NumberFormatException.
		logger.UpdateOperationLog(
						Integer.parseInt(opLog.getOperationLogID()),
						Phrase.DoneStatus,
						aliasName + ": " + message,
						false);
	}
	
	/**
	 * Write fault log
	 * @param message : fault message
	 * @param error : the error message 
	 */
	protected void WriteFault(String message, String error)
	{
		if (this.opLog == null)
		{
			return;
		}
		
		// A non-blank faultMessage parameter replaces the message, but the error text is still
		// appended after " - ".
		message = (faultMessage != null && new StringBuffer().append(GetValue(faultMessage)).toString().trim().length()!=0)?new StringBuffer().append(GetValue(faultMessage)).toString():message;
		logger.UpdateOperationLog(
						Integer.parseInt(opLog.getOperationLogID()),
						Phrase.FailedStatus,
						aliasName + ": " + message + " - " + error,
						false);
						
	}
	
	/**
	 * Write fault log with Exception
	 * @param message : fault log
	 * @param ex : the Exception
	 */
	protected void WriteFault(String message, Exception ex)
	{
		// A null exception throws NullPointerException here.
		WriteFault(message, ex.toString());
	}
	
	/**
	 * write operation log 
	 * @param message : log message
	 * @param status : operation status
	 */
	protected void WriteLog(String message, String status)
	{
		if (this.opLog == null)
		{
			return;
		}
		
		message = (logMessage == null || (new StringBuffer().append(GetValue(logMessage)).toString().trim().length()==0))?message:new StringBuffer().append(GetValue(logMessage)).toString();
		logger.UpdateOperationLog(Integer.parseInt(opLog.getOperationLogID()),
				status,
				aliasName + ": " + message,
				false);
	}
	
	/**
	 * write operation log 
	 * @param message : log message
	 * @param status : operation status
	 * @param isLastUpdate : whether this is the last update of the operation log
	 */
	protected void WriteLog(String message, String status, boolean isLastUpdate)
	{
		if (this.opLog == null)
		{
			return;
		}
		
		message = (logMessage == null || (new StringBuffer().append(GetValue(logMessage)).toString().trim().length()==0))?message:new StringBuffer().append(GetValue(logMessage)).toString();
		// Only this overload lets the caller mark the final update; the others always pass false.
		logger.UpdateOperationLog(Integer.parseInt(opLog.getOperationLogID()),
				status,
				aliasName + ": " + message,
				isLastUpdate);
	}

}// BaseComponent end

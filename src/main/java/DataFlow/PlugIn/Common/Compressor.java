package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.API.NodeUtils;
import Node.Phrase;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.basecomponent.typelib.data.DataSet;

import java.util.ArrayList;

/**
 * 
 * Description:the class Compressor
 *     the compressor process action.
 * 
 */

public class Compressor extends BaseComponent implements IActionComponent
{
	/**
	 * Construct Object
	 */
	public Compressor() throws Exception
	{
		super();
	}
	
	
	/**
     * Zip the file into zip format.
     * @param input : input is the files
     * @return the actionparameter of the component that contains the zip file in 
     * byte[] (or the path of the zip file), and name of the parameter is fileName.zip
     */
	public IActionParameter Execute(ArrayList input,
			IActionOperationLog opLog) throws Exception
	{
		this.setActionOperationLog(opLog);
		// setInputParameter strips the logMessage and faultMessage entries before the lookups
		// below.
		this.setInputParameter(input);
		
		NodeUtils utils = new NodeUtils();
		String path = null;
		boolean hasFname = false;
		String sourceFile = null;
		String zipFile = null;
		String filePath = null;
		
		//get data
		try
		{
			IActionParameter source = GetActionParameter(input, "source");
			IActionParameter filename = GetActionParameter(input, "filename");
			Object obj = GetValue(source);
			String name = GetName(source);
			// A missing filename is taken as empty, so hasFname stays false in that case.
			String fname = GetValue(filename) == null ? "" : new StringBuffer().append(GetValue(filename)).toString();
			
			if (source == null || filename == null)
			{
				WriteLog("Can't find the proper setting for Compressor!");
			}
			
			if (source == null)
			{
				throw new Exception("Can't find the proper setting for Compressor!");
			}
			
			if (source.getParameterValue() == null || new StringBuffer().append(source.getParameterValue()).toString().trim().length() == 0)
			{
				WriteLog("Can't find the input source. There is no file will be compressed.");
				
				if (opLog.isLastComponent())
				{
					WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
				}	
				else
				{
					WriteLog("The Compressor process is done. ");		
				}
				getOutputParameter().setParameterValue(null);
				return getOutputParameter();
			}
			
			//if it is in the user defined, the set the proper zip file name
			if (fname!=null && !fname.equalsIgnoreCase(""))
			{
				hasFname = true;
			}
				
			String[] filenames = null;
			byte[][] contents = null;	
			
			if (obj != null)
			{	
				//if there is more than one file dataflow need to be compressed in the zip file
				if (obj instanceof ClsNodeDocument[])
				{
					ClsNodeDocument[] docs = (ClsNodeDocument[])obj;
					filenames = new String[docs.length];
					contents = new byte[docs.length][];
					
					for (int i = 0; i < docs.length; i++)
					{
						filenames[i] = docs[i].getName();
						contents[i] = docs[i].getContent();
					}
				}
				//if there is only one file dataflow need to be compressed in the zip file
				else if(obj instanceof DataSet)
				{
					filenames = new String[1];
					contents = new byte[1][];
					
					filenames[0] = name;
					contents[0] = ((DataSet)obj).GetXml().getBytes(); 
				}
				//if the input is a directory
				else if(obj instanceof String)
				{
					path = (String)obj;
				}
				//if the input is a call back parameter
				else if (obj instanceof IActionParameter)
				{
					// A callback parameter can wrap the path one or two levels deep, and each
					// level is unwrapped in turn.
					Object ob = GetValue((IActionParameter)obj);
					
					if (ob instanceof IActionParameter)
					{
						Object pathObj = GetValue((IActionParameter)ob);
						path = (String)((IActionParameter)pathObj).getParameterValue();
					}
					else
					{
						path = (String)ob;
					}
				}
				//otherwise, the input is a file
				else
				{
					filenames = new String[1];
					contents = new byte[1][];
					
					filenames[0] = name;
					contents[0] = (new StringBuffer().append(obj)).toString().getBytes(); 
				}
					
				//zip the file by the path information
				if (path != null)
				{
					//set the file name
					if (!hasFname && filenames != null)
					{
						if (filenames[0].indexOf(".")!=-1)
						{
							// The zip name is the text before the first dot, so "a.b.xml" becomes
							// "a", then "a.zip".
							zipFile = filenames[0].substring(0,filenames[0].indexOf("."));
						}
						else
						{
							zipFile = filenames[0];
						}
						
						sourceFile = fname;
					}
					else if (hasFname && filenames == null)
					{
						sourceFile = path.substring(path.lastIndexOf("/")+1);
						
						if (fname.indexOf(".")!=-1)
						{
							zipFile = fname.substring(0,fname.indexOf("."));
						}
						else
						{
							zipFile = fname;
						}
					}
					else
					{
						fname = path.substring(path.lastIndexOf("/")+1);
						sourceFile = fname;
						
						if (fname.indexOf(".")!=-1)
						{
							zipFile = fname.substring(0,fname.indexOf("."));
						}
						else
						{
							zipFile = fname;
						}
					}
					
					zipFile = (zipFile.trim().toLowerCase().endsWith(".zip"))?zipFile:zipFile + ".zip";
					// A path without "/" is in the working directory.
					filePath = (path.lastIndexOf("/") == -1) ? "." : path.substring(0, path.lastIndexOf("/"));
					
					boolean success = Utility.zipFile(sourceFile,zipFile,filePath+"/");
						
					if (success)
					{
						getOutputParameter().setParameterName(zipFile);
						getOutputParameter().setParameterValue(filePath+"/"+zipFile);
						
						if (opLog.isLastComponent())
						{
							WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
						}	
						else
						{
							WriteLog("The compressor process is done.");		
						}
					}
					else
					{
						WriteFault("There is a problem in compressor process.", "");
					}
				}
				else
				{
					//get file name
					if (!hasFname && filenames != null)
					{
						if (filenames[0].indexOf(".")!=-1)
						{
							fname = filenames[0].substring(0,filenames[0].indexOf("."));
						}
						else
						{
							fname = filenames[0];
						}
					}
					else
					{
						// When a filename is supplied, or there is nothing to name the archive
						// after, the in-memory archive is named "output.zip".
						fname = "output";
					}
					fname = (fname.trim().toLowerCase().endsWith(".zip"))?fname:fname + ".zip";
					getOutputParameter().setParameterName(fname);
					// Without a path, the zip bytes themselves become the output value, not a file
					// location.
					getOutputParameter().setParameterValue(utils.Zip(contents, filenames));
					
					if (opLog.isLastComponent())
					{
						WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
					}	
					else
					{
						WriteLog("The compressor process is done.");		
					}
				}
			}
			else
			{
				getOutputParameter().setParameterValue(null);
				WriteLog("There is no input file.");
			}					
			
			return getOutputParameter();
		}
		catch (Exception ex)
		{
			WriteFault("There is a problem in compressor process.", ex);
			throw ex;
		}
		finally
		{
			// Runs on every exit, including early returns, so it can be called with a "null/null"
			// path when nothing was zipped.
			Utility.delFile(filePath+"/"+sourceFile);
		}
	}
}

/*
 * Unpacks a zip supplied either as a path string or as the content of a document, and returns its
 * entries as an array of documents in the output parameter. Execute resolves the parameters
 * through the base class, picks the zip source, gets an entry-name to bytes map from NodeUtils,
 * builds one document per entry, then writes debug entries to the administration log and a final
 * status to the operation log. Any exception is recorded as a fault and rethrown.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.API.NodeUtils;
import Node.Phrase;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 * Description: the class Decompressor
 * 	The class is to extract the zip file and generate the its contents that should be sent to next component
 * 
 */

public class Decompressor extends BaseComponent implements IActionComponent
{
	/**
	 * Construct Object
	 */
	public Decompressor() throws Exception
	{
		super();
	}
	
	
	/**
     * unzip the orginal input file,and take out each contents of the zip file,
     * and return them in the output actionparameter
     * @param input : the input parameters, containing the orginal file which need unzip
     * @return IActionParameter : the output parameter whose value is an array of the documents of the zip file
     */
	public IActionParameter Execute(ArrayList input,
			IActionOperationLog opLog) throws Exception
	{		
		this.setActionOperationLog(opLog);
		// This also removes any logMessage and faultMessage parameters from the list, so the
		// lookups below only see the remaining parameters.
		this.setInputParameter(input);
		
		try
		{
			//get the parameters
			IActionParameter source = GetActionParameter(input, "source");
			IActionParameter filename = GetActionParameter(input, "filename");
 			IActionParameter saveAsTempFile = GetActionParameter(input,"saveAsTempFile");
 			
 			//initial the parameters
			String filePath = null;
			Hashtable ht = null;
			NodeUtils utils = new NodeUtils();
			String fileName = null;
			String isSaveAsTempFile = null;
			
			// Both source and filename are required, but saveAsTempFile is optional and resolves
			// to null when absent.
			if (source == null || filename == null)
			{
				throw new Exception("Can't find the proper setting for Compressor!");
			}
			
			if (source.getParameterValue() == null || new StringBuffer().append(source.getParameterValue()).toString().trim().length() == 0)
			{
				throw new Exception("The source for compressor is empty!");
			}
			
			//get the parameter.
			Object obj = GetValue(source);
			isSaveAsTempFile = (String)GetValue(saveAsTempFile);
			
			//if it is object to read
			if (obj instanceof ClsNodeDocument[])
			{
				ClsNodeDocument[] docs = (ClsNodeDocument[])obj;
		
				// The first document either supplies the bytes and breaks or throws, so only
				// docs[0] is ever examined; a zip type or a ".zip" name such as "batch.ZIP"
				// passes.
				for (int i=0;i<docs.length;i++)
				{
					fileName = docs[i].getName();
					//get the file extension is the zip file
					if (docs[i].getType().equalsIgnoreCase(Phrase.ZIP_TYPE) || (fileName != null && fileName.substring(fileName.lastIndexOf(".")+1).equalsIgnoreCase(Phrase.ZIP_TYPE)))
					{
						obj = docs[i].getContent();
						break;
					}
					else
					{
    					throw new Exception("The file is not a zip file.");
					}
				}
			}
			//if it is the file name
			else if (obj instanceof String)
			{
				filePath = (String)obj;
			}
			else
			{
				throw new Exception("The input is not a file.");
			}
			
			// A path string is unzipped from disk; otherwise obj holds the zip bytes taken from
			// the document.
			if (filePath != null)
			{
				ht = NodeUtils.getUnZipFilePathHashTable(filePath);
				utils.UpdateOperationLog(
													    Phrase.AdministrationLoggerName,
													    opLog.getTransactionID(),
														"Debug",
														"Decompressor>>>finish from filePath unzip " + filePath,
														false,
														true);
			}
			else
			{
				ht = NodeUtils.getUnZipFilePathHashTable((byte[])obj);
				utils.UpdateOperationLog(
													    Phrase.AdministrationLoggerName,
													    opLog.getTransactionID(),
														"Debug",
														"Decompressor>>>finish from file content unzip " ,
														false,
														true);
			}
			
			// A null map returns the output parameter without setting its name or value.
			if( ht==null ){
				return getOutputParameter();
			}
			
			ClsNodeDocument[] docs = null;
			
			// With an empty map, no value is set, but the name and status log below still apply.
			if (ht.size() > 0)
			{
				utils.UpdateOperationLog(
													    Phrase.AdministrationLoggerName,
													    opLog.getTransactionID(),
														"Debug",
														"Decompressor>>>There are unzipped files. ",
														false,
														true);
				docs = new ClsNodeDocument[ht.size()];
				int i = 0;
				
				Iterator it = ht.keySet().iterator();
				
				while( it.hasNext() )
				{
					String key = (String)it.next();
					
					if( key!=null )
					{
						docs[i] = new ClsNodeDocument();
						docs[i].setName(key);
						utils.UpdateOperationLog(
							    Phrase.AdministrationLoggerName,
							    opLog.getTransactionID(),
								"Debug",
								"Decompressor>>>file name is: "+docs[i].getName(),
								false,
								true);
						// The type is the text after the last dot, so "data/report.xml" gives
						// "xml" and a name with no dot gives the whole name.
						docs[i].setType(key.substring(key.lastIndexOf(".")+1));
						utils.UpdateOperationLog(
									    Phrase.AdministrationLoggerName,
									    opLog.getTransactionID(),
										"Debug",
										"Decompressor>>>file type is: "+ docs[i].getType(),
										false,
										true);
						
						// Only a value equal to "false", ignoring case, turns the map's bytes into
						// a path string and loads that file into memory; any other value, or none,
						// keeps those bytes as the content.
						if (isSaveAsTempFile!=null && !isSaveAsTempFile.equals("") && isSaveAsTempFile.equalsIgnoreCase("false"))
						{
								docs[i].setContent(Utility.readFile(new String((byte[])ht.get(key))));
						}
						else
						{
							docs[i].setContent((byte[])ht.get(key));
							utils.UpdateOperationLog(
								    Phrase.AdministrationLoggerName,
								    opLog.getTransactionID(),
									"Debug",
									"Decompressor>>>file path is: "+ new String(docs[i].getContent()) ,
									false,
									true);
						}
					}
					// The index advances even when a key is skipped, so each array slot matches
					// one map entry.
					i++;
				}

				getOutputParameter().setParameterValue(docs);
			}
			
			// The output name is the filename parameter's resolved value; a null value becomes the
			// text "null".
			getOutputParameter().setParameterName((new StringBuffer()).append(GetValue(filename)).toString());
			
			if (opLog.isLastComponent())
			{
				WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
			}	
			else
			{
				WriteLog("The decompressor process is done.");		
			}
			
			return getOutputParameter();
		}
		catch (Exception ex)
		{
			WriteFault("There is a problem in decompressor process.", ex);
			throw ex;
		}
	}
}

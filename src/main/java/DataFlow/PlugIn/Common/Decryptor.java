package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.basecomponent.utility.security.Cryptography;

import java.util.ArrayList;

/**
 * 
 * Description: the class Decryptor
 *         the decryptor process action.
 * 
 */

public class Decryptor extends BaseComponent implements IActionComponent
{	
	/**
     * Construct Object
     */
	public Decryptor() throws Exception
	{
		super();
	}
	
	
	/**
	 * Decrypt the file into the orginal format.
	 * @param input : input is the files
	 * @return the action parameter of the component that contains the decrypted data
     * @exception Exception : throws all Exception that occurs during the process
	 */
	public IActionParameter Execute(ArrayList input,
			IActionOperationLog opLog) throws Exception
	{
		this.setActionOperationLog(opLog);
		this.setInputParameter(input);
		
    	try
    	{
    		IActionParameter source = GetActionParameter(input, "source");
			IActionParameter secureKey = GetActionParameter(input, "secureKey");

			if (source == null || secureKey == null)
			{
				throw new Exception("Can't find the proper setting for decryptor!");
			}
			
			if (source.getParameterValue() == null || new StringBuffer().append(source.getParameterValue()).toString().trim().length() == 0)
			{
				throw new Exception("The source for decryptor is empty!");
			}
			
			Object obj = GetValue(source);
			String key = (String)GetValue(secureKey);
			Cryptography crypt = new Cryptography();
			
			byte[][] contents = null;	
			
			//if there is more than one files are encrypted
			if (obj instanceof ClsNodeDocument[])
			{
				ClsNodeDocument[] docs = (ClsNodeDocument[])obj;
				contents = new byte[docs.length][];
				
				for (int i=0;i<docs.length;i++)
				{
					// Each document's bytes are decoded with the platform default charset before
					// decryption, and the result is encoded back the same way.
					contents[i] = crypt.Decrypting(new String(docs[i].getContent()), key).getBytes();
					docs[i].setContent(contents[i]);
				}
			}
			//if there is only one files are encrypted
			else
			{
				// Any non-array source must already be a byte array; any other type throws
				// ClassCastException.
				obj = crypt.Decrypting(new String((byte[])obj), key).getBytes();
			}
			
			// For a document array, obj is the documents, now holding the decrypted contents.
			getOutputParameter().setParameterValue(obj);
    		
			if (opLog.isLastComponent())
			{
				WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
			}	
			else
			{
				WriteLog("The decryptor process is done.");		
			}
			
			return getOutputParameter();
    	}
    	catch (Exception ex)
    	{
    		WriteFault("There is a problem in decryptor process.", ex);
			throw ex;
    	}
	}
}

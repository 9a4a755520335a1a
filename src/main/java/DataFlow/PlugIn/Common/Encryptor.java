/*
 * Encrypts the value of the "source" parameter with the "secureKey" parameter and returns the
 * result as this component's output parameter. Execute binds the operation log and input list to
 * the base component, looks up both parameters and throws when either is missing or the source is
 * blank. The catch block records every failure with WriteFault before rethrowing it. After
 * encrypting, it writes a step log that marks the transaction complete when this is the last
 * component.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.basecomponent.typelib.data.DataSet;
import com.enfotech.basecomponent.utility.security.Cryptography;

import java.util.ArrayList;

/**
 * @ClassName: Encryptor
 * @Description: Encrypts the source data with the given secure key.
 */
public class Encryptor extends BaseComponent implements IActionComponent {
	/**
	 * @throws Exception
	 * @Title: Encryptor
	 * @Description: Go to the default constructor
	 */
	public Encryptor() throws Exception {
	}

	public IActionParameter Execute(ArrayList input , IActionOperationLog opLog) throws Exception {
		this.setActionOperationLog(opLog);
		this.setInputParameter(input);
		try{
			IActionParameter source = this.GetActionParameter(input , "source");
			IActionParameter secureKey = this.GetActionParameter(input , "secureKey");
			/*Check the properity is completed or not */
			if(source==null || secureKey==null){
				throw new Exception("Can't find the proper setting for Encryptor!");
			}
			// A source whose value prints as only whitespace counts as empty, so a value such as "
			// " fails here instead of being encrypted.
			if(source.getParameterValue() == null || source.getParameterValue().toString().trim().length()==0){
				throw new Exception("The source for Encryptor is empty!");
			}
			//Set all basic data
			Object obj = GetValue(source);
			String key = (String)GetValue(secureKey);
			/* Process */
			//Encryption
			Cryptography crypt= new Cryptography();
			byte[][] contents = null;
			// Each document's content bytes are decoded with the platform charset, encrypted, and
			// written back into the same document, so obj stays the original array with its
			// documents changed in place.
			if(obj instanceof ClsNodeDocument[]){
				ClsNodeDocument[] docs = (ClsNodeDocument[]) obj;
				contents = new byte[docs.length][];
				for(int i=0;i<docs.length;i++){
					contents[i] = crypt.Encrypting(new String(docs[i].getContent()), key).getBytes();
					docs[i].setContent(contents[i]);
				}
			}else if(obj instanceof DataSet){
				// A DataSet becomes the encrypted form of its XML text, kept as a String.
				obj = crypt.Encrypting(((DataSet)obj).GetXml(), key);
			}else if(obj instanceof byte[]){
				// A byte array is decoded with the platform charset and replaced by its encrypted
				// String.
				obj = crypt.Encrypting(new String((byte[])obj), key);
			}else{
				// Any other value is encrypted from its string form and stored as bytes, not as a
				// String.
				obj = crypt.Encrypting(String.valueOf(obj), key).getBytes();
			}
			/*End*/
			//set the return data 
			this.getOutputParameter().setParameterValue(obj);
			//write a log
			if(opLog.isLastComponent()){
				this.WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
			}else{
				this.WriteLog("The encryptor process is done.");
			}
			return this.getOutputParameter();
		}catch(Exception ex){
			this.WriteFault("There is a problem in encryptor process.", ex);
			throw ex;
		}
	}
}

package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.API.ActionParameter;
import Node.DB.DBManager;
import Node.DB.Interfaces.Configuration.ISystemConfiguration;
import Node.Phrase;
import Node.Utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * @ClassName: Email
 * @Description: Email component. It sends an email to the receiver list, optionally with an attachment.
 */
public class Email extends BaseComponent implements IActionComponent {
	/**
	 * @throws Exception
	 * @Title: Email
	 * @Description: Go the default constructor
	 */
	public Email() throws Exception {
	}
	
	/**
	 * Sends the email to toList; when an attachment is given it is written to a
	 * temporary file, attached, and the file is deleted afterwards.
	 */
	@SuppressWarnings("unchecked")
	public IActionParameter Execute(ArrayList input,
			IActionOperationLog opLog) throws Exception {
		String path = Utility.GetTempFilePath();
		InputStream is = null;
		String temFile = "";
		ArrayList attachmentsList = new ArrayList(); // attachments
		
		// Attachments are written under a "temp" folder inside the system temp path and removed
		// again in the finally block.
		path = path + "/temp/";
		this.setActionOperationLog(opLog);
		this.setInputParameter(input);
		try {
			IActionParameter toList = this.GetActionParameter(input , "toList");
			IActionParameter subject = this.GetActionParameter(input , "subject");
			IActionParameter content = this.GetActionParameter(input , "content");
			IActionParameter attachment = this.GetActionParameter(input , "attachment");
			
			/* Check the data, before running process */
			if(toList==null){
				// A missing receiver list is logged as a fault and returns null instead of
				// throwing, so the caller gets no output parameter.
				this.WriteFault("There is a problem in email process. ", "There is no any receiver.");
				return null;
			}
			
			/* Split the mailing list by ";" or "," */
			String[] receiverList = null;
			// ";" takes precedence over ",". When both appear, only ";" splits, so "a,b;c" gives
			// "a,b" and "c". Addresses are not trimmed.
			if(((String)GetValue(toList)).indexOf(";") !=-1) 
				receiverList =  ((String)GetValue(toList)).split(";");
			else if(((String)GetValue(toList)).indexOf(",") !=-1)
				receiverList =  ((String)GetValue(toList)).split(",");
			else {
				receiverList = new String[1];
				receiverList[0] =  (String)GetValue(toList);
			}
			
			/* The first address is the receiver, the others go to cc */
			String receiver =  receiverList[0];
			ArrayList ccList = new ArrayList();
			// Every address after the first goes to cc. A single address leaves ccList empty.
			for(int i=0;i<receiverList.length;i++){
				if(i!=0){
					ccList.add(receiverList[i]);
				}
			}
			// No bcc recipients are passed.
			ArrayList bccList = null;
			
			/* Set the subject */
			String emailSubject = (subject==null)?"":(GetValue(subject)+"");
			/* Set the message's body */
			String emailBody = (content==null)?"":(GetValue(content)+"");
			/* Set the transaction id to email's subject */
			emailSubject = emailSubject +" - [" +opLog.getTransactionID()+"]";
			
			/* Set the attachment (Can be byte array, ActionParameter or String) */
			if(attachment==null || attachment.getParameterValue()==null || attachment.getParameterValue().equals("")){
				//no attachment, just send the email without it
			}else{
				Object obj = GetValue(attachment);
				temFile = GetName(attachment);
				// The time string is inserted before the last extension, so "report.xml" becomes
				// "report_tmp<time>.xml" and "a.b.xml" becomes "a_tmp<time>.xml". A name with no
				// dot reuses itself as the extension: "data" becomes "data_tmp<time>.data".
				String[] fileNameArr = temFile.split("[.]");
				String fileType = fileNameArr[fileNameArr.length-1];
				temFile = fileNameArr[0] +"_tmp"+Utility.GetSysTimeString()+"."+fileType;
				byte [] buffer = null;
				// A byte[] is used as is. An ActionParameter must hold a String, and any other
				// value is cast to String, so other types throw ClassCastException. Strings are
				// encoded with the platform default charset.
				if (obj instanceof byte[])
					buffer = (byte[])obj;
				else if (obj instanceof ActionParameter)
					buffer = ((String )((ActionParameter)obj).getParameterValue()).getBytes();
				else
					buffer = ((String)obj).getBytes();
				is=new ByteArrayInputStream(buffer);
				Utility.writeFile(path + temFile, is);
				// Listing the path here lets the finally block delete the file whether or not
				// sending succeeds.
				attachmentsList.add(path + temFile);
			}
	        
	        /* Get the email server and sender settings from the system configuration */
	        ISystemConfiguration config = DBManager.GetSystemConfiguration(Phrase.AdministrationLoggerName);
	        String host =config.GetEmailServerHost();
	        String port = config.GetEmailServerPort();
	        String userID = config.GetUserEmailUID();
	        String credential = config.GetUserEmailPWD();
	        String sender = config.GetUserEmailSenderEmail();
	        
	        /* Set email , which will be sending.*/
	        Node.API.Email email = new Node.API.Email(host, 
	        						port, 
	        						userID, 
	        						credential);
	        
	        /* Send */
	    	boolean  ret = email.SendEmail(emailSubject, 
	    								   emailBody, 
	    								   sender, //sender email 
	    								   receiver, //receiver email
				     			           ccList,
				    				       bccList,
				    				       "HTML", //content type
						    		       attachmentsList, 
						    		       "NORMAL");
	    	/* Finish */
	    	/* Logging a process */
    		if(ret){
				if(opLog.isLastComponent()){
					this.WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
				}else{
					this.WriteLog("The email process is done.");
				}
				this.getOutputParameter().setParameterValue("The email process is done.");
	    	}else{
	    		// A failed send does not throw. The failure text becomes the output value and a
	    		// fault is logged.
	    		this.getOutputParameter().setParameterValue("There is a problem in email process. Please check email list or email sever setting.");
	    		this.WriteFault("There is a problem in email process. Please check email list or email sever setting.", "");
	    	}
	        return this.getOutputParameter();
		}catch(Exception ex){
			this.WriteFault("There is a problem in email process.", ex);
			// The exception is rethrown after logging, and the finally block still deletes the
			// temporary files.
			throw ex;
		}finally{
			/*delete all temporary files*/
			if(attachmentsList!=null && attachmentsList.size()>0){
				Iterator it = attachmentsList.iterator();
				while(it.hasNext()){
					Utility.delFile((String)it.next());
				}
			}
			if(is!=null)
				is.close();
		}
	}
}

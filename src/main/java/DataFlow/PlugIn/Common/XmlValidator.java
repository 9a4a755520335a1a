/*
 * Checks an XML payload against a rule file with XmlRuleValidation and passes on either the
 * payload itself or the validation messages. Execute loads the rule file named by "ruleFullName"
 * and the source text as XmlDocuments. It then places a database adapter built from "dataSource"
 * into the rule's DB source table and runs Validates. An empty message lets the source pass
 * through as the output value; otherwise the trimmed message replaces it.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.basecomponent.typelib.xml.XmlDocument;
import com.enfotech.node.xml.XmlRuleValidation;

import java.util.ArrayList;
import java.util.Hashtable;

public class XmlValidator
  extends BaseComponent
    implements IActionComponent

{

	public XmlValidator() throws Exception {}
 
    @SuppressWarnings("unchecked") 
	public IActionParameter Execute(ArrayList input,IActionOperationLog opLog) throws Exception
    {
    	setActionOperationLog(opLog);
    	setInputParameter(input);
    	try
        {
    		IActionParameter source = GetActionParameter(input,"source");
            IActionParameter dataSource = GetActionParameter(input,"dataSource");
            IActionParameter ruler = GetActionParameter(input,"ruleFullName");
            
            if (source == null || dataSource==null||ruler == null) throw new Exception("Can't find the proper setting for XmlValidator!");
            
            Object obj = GetValue(source);
            if (obj == null || (new StringBuffer()).append(obj).toString().length() == 0) throw new Exception("The xml source for XmlValidator is empty!");
            
            String src="";
            byte[][] contents = null;
            if (obj instanceof ClsNodeDocument[])
            {
            	ClsNodeDocument[] docs = (ClsNodeDocument[])obj;
            	// An empty array throws ArrayIndexOutOfBoundsException at contents[0], which the
            	// catch logs and rethrows.
            	contents = new byte[docs.length][];
                for (int i=0;i<docs.length; i++)
                {
                	contents[i] = (docs[i]).getContent();
                }
                // Only the first document is validated.
                src = new String(contents[0]);
            }
            else if (obj instanceof byte[])
            	src = new String((byte[])obj);
            else
            	src = (new StringBuffer()).append(obj).toString();
            
            String rulecontent = GetFileContent((new StringBuffer()).append(GetValue(ruler)).toString(),Phrase.CONFIG_TYPE_RULE);
            XmlDocument ruleDoc = new XmlDocument();
            ruleDoc.LoadXml(rulecontent);
            
            XmlDocument srcDoc = new XmlDocument();
            srcDoc.LoadXml(src);
            XmlRuleValidation rule = new XmlRuleValidation(ruleDoc,srcDoc);
            
            // The adapter is stored under the first key the table enumerates, or under "node" when
            // the table is empty; Hashtable enumeration order is not defined, so with several keys
            // any one of them may be picked.
            Hashtable ht = rule.getDBSource();
            String key = null;
            if (!ht.isEmpty())
            	key = (new StringBuffer()).append(ht.keys().nextElement()).toString();
            else
            	key = "node";
            String dbStr= (new StringBuffer()).append(GetValue(dataSource)).toString();
            // Text up to the first ":" is dropped: "Oracle:nodeDb" gives "nodeDb", and a value
            // without a colon is used whole, since indexOf returns -1.
            ht.put(key,GetDBAdapter(dbStr.substring(dbStr.indexOf(":")+1)));
            rule.Validates();
            String message = rule.GetValidateMessage();
            // On a blank message the original source object, not the decoded text, becomes the
            // output value.
            getOutputParameter().setParameterValue(message.trim().length()==0?obj :message.trim());
            
            if (opLog.isLastComponent())
            	WriteLog("The transaction has completed,no further action will be taken on the request/submission.",Phrase.CompleteStatus,opLog.isLastComponent());
            else
                WriteLog("The XmlValidator process is done.");
            return getOutputParameter(); 
           
    	}
    	catch (Exception ex)
        {
            WriteFault("There is a problem in XmlValidator process.",ex);
            throw ex;
        }
    }    
}

/*
 * Loads an XML payload and passes it, with a mapper file and the database adapter named by
 * "dataSource", to an XmlDataPopulator whose Convert result becomes the output value. Execute
 * first resolves the "source" value to XML text. It then loads that text with the default
 * namespace declaration renamed and passes every remaining input as key values. Missing settings
 * or a blank source raise an exception, which WriteFault logs before it is rethrown.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.basecomponent.typelib.xml.XmlDocument;
import com.enfotech.node.xml.XmlDataPopulator;

import java.util.ArrayList;
import java.util.Hashtable;

public class XmlPopulator
  extends BaseComponent
   implements IActionComponent 
{

 public XmlPopulator() throws Exception {}

    

        @SuppressWarnings("unchecked") 
        public IActionParameter Execute(ArrayList input,IActionOperationLog opLog) throws Exception
        {
        	setActionOperationLog(opLog);
        	setInputParameter(input);
        	try
            {
        		IActionParameter source = GetActionParameter(input,"source");
                IActionParameter dataSource = GetActionParameter(input,"dataSource");
                IActionParameter mapper = GetActionParameter(input,"mapperFullName");
                if (source == null || dataSource==null||mapper == null) throw new Exception("Can't find the proper setting for XmlPopulator!");
                
            
                if ((new StringBuffer()).append(GetValue(source)).toString() == null || (new StringBuffer()).append(GetValue(source)).toString().equals("")) throw new Exception("The xml source for XmlPopulator is empty!");
                
                String src = "";
                Object obj = GetValue(source);
                // A document array contributes the first document whose type equals
                // Phrase.XML_TYPE ignoring case, and with none src stays empty for LoadXml; byte[]
                // content is decoded with the platform charset, and any other value is read as a
                // file path with Utility.readFile.
                if (obj instanceof ClsNodeDocument[])
                {
                    ClsNodeDocument[] docs = (ClsNodeDocument[])obj;
                    for (int i =0; i < docs.length; i++)
                    {
                        if (docs[i].getType().equalsIgnoreCase(Phrase.XML_TYPE))
                        {
                            src = new String(docs[i].getContent());
                            break;
                        }
                    }
                }
                else if (obj instanceof byte[])
                    src = new String((byte[])obj);
                else
                    src = new String(Utility.readFile((new StringBuffer()).append(obj).toString()));

                // The mapper is loaded with Phrase.XML_TYPE as its config type, whereas
                // XmlComposer uses CONFIG_TYPE_COMPOSE.
                String mapperStr = GetFileContent((new StringBuffer()).append(GetValue(mapper)).toString(),Phrase.XML_TYPE);
                XmlDocument instDoc = new XmlDocument();
                // Turning the default namespace declaration into a prefixed one leaves the
                // elements outside any namespace: <Root xmlns="urn:x"> becomes <Root
                // xmlns:xxxyyyzzz="urn:x">, and Root then has no namespace URI.
                instDoc.LoadXml(src.replaceAll("xmlns=","xmlns:xxxyyyzzz="));
                
                
                XmlDataPopulator populator = new XmlDataPopulator(mapperStr,instDoc);
                populator.setDB(GetDBAdapter((new StringBuffer()).append(GetValue(dataSource)).toString()));
                
                Hashtable ht = new Hashtable();
                // As in XmlComposer, Hashtable rejects null names or values with
                // NullPointerException, which the catch rethrows.
                for (int idx= 0;idx < input.size() ; idx++)
                {
                	IActionParameter par = (IActionParameter)input.get(idx);
                	if (par!= source && par!= dataSource && par!= mapper) ht.put(par.getParameterName(),GetValue(par));
                }
                populator.setKeyValues(ht);
                // The output is named after the alias; its value is compared with the populator's
                // success value and logged as an error when they differ.
                getOutputParameter().setParameterName(getAliasName());
                getOutputParameter().setParameterValue(populator.Convert());
                // The comparison uses the output's string form ignoring case, and a mismatch only
                // writes a log line, so Execute still returns normally.
                if (!(new StringBuffer()).append(getOutputParameter().getParameterValue()).toString().equalsIgnoreCase(populator.getSuccess())) WriteLog((new StringBuffer("XmlPopulator process is done with Error:")).append(getOutputParameter().getParameterValue()).toString());
                if (opLog.isLastComponent())
                	WriteLog("The transaction has completed,no further action will be taken on the request/submission.",Phrase.CompleteStatus,opLog.isLastComponent());
                else
                    WriteLog("The XmlPopulator process is done.");
                return getOutputParameter();
            }
        	catch (Exception ex)
            {
                WriteFault("There is a problem in XmlPopulator process.",ex);
                throw ex;
            }
        }
        
        
}

/*
 * Builds an XML document with an XmlDataComposer driven by a mapper file, a template file and the
 * database adapter named by "dataSource". Execute loads both files through GetFileContent and
 * hands every other input to the composer as key values. It returns the generated result in the
 * output parameter, named after the component alias plus ".xml". Missing settings or a blank
 * template value raise an exception, which is logged and rethrown.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;

import com.enfotech.basecomponent.typelib.xml.XmlDocument;
import com.enfotech.node.xml.XmlDataComposer;

import java.util.ArrayList;
import java.util.Hashtable;

public class XmlComposer
  extends BaseComponent
    implements IActionComponent
{

	public XmlComposer() throws Exception {}
 
    @SuppressWarnings("unchecked") 
    public IActionParameter Execute(ArrayList input,IActionOperationLog opLog) throws Exception
    {
    	setActionOperationLog(opLog);
    	setInputParameter(input);
    	try
        {
    		IActionParameter template = GetActionParameter(input,"templateFullName");
            IActionParameter dataSource = GetActionParameter(input,"dataSource");
            IActionParameter mapper = GetActionParameter(input,"mapperFullName");
            if (template == null || dataSource==null||mapper == null) throw new Exception("Can't find the proper setting for XmlComposer!");
            
            
            // Only the template value is checked for blank text; a blank mapper value still goes
            // to GetFileContent.
            if ((new StringBuffer()).append(GetValue(template)).toString().trim().length() == 0) throw new Exception("The xml template for XmlComposer is empty!");
            
            String mapperStr = GetFileContent((new StringBuffer()).append(GetValue(mapper)).toString(),Phrase.CONFIG_TYPE_COMPOSE);
            XmlDocument instDoc = new XmlDocument();
            instDoc.LoadXml(GetFileContent((new StringBuffer()).append(GetValue(template)).toString(),Phrase.CONFIG_TYPE_COMPOSE_TEMPLATE));
            
                
            XmlDataComposer composer = new XmlDataComposer(mapperStr,instDoc);
            // Unlike StoredProcedure and XmlValidator, this passes the dataSource value to
            // GetDBAdapter whole, with no prefix removed.
            composer.setDB(GetDBAdapter((new StringBuffer()).append(GetValue(dataSource)).toString()));
            
            Hashtable ht = new Hashtable();
            // Hashtable rejects null keys and values, so an input with a null name or value throws
            // NullPointerException, which the catch logs and rethrows.
            for (int idx= 0;idx < input.size() ; idx++)
            {
            	IActionParameter par = (IActionParameter)input.get(idx);
            	if (par!= template && par!= dataSource && par!= mapper) ht.put(par.getParameterName(),GetValue(par));
            }
            composer.setKeyValues(ht);
            // For example, alias "Facility" gives the output name "Facility.xml".
            getOutputParameter().setParameterName((new StringBuffer(String.valueOf(getAliasName()))).append(".xml").toString());
            getOutputParameter().setParameterValue(composer.Generate());
            if (opLog.isLastComponent())
            	WriteLog("The transaction has completed,no further action will be taken on the request/submission.",Phrase.CompleteStatus,opLog.isLastComponent());
            else
                WriteLog("The XmlComposer process is done.");
            return getOutputParameter(); 
            
        }
    	catch (Exception ex)
        {
            WriteFault("There is a problem in XmlComposer process.",ex);
            throw ex;
        }
    }
    
    
}

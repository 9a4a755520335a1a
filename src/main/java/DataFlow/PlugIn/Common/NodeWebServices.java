/*
 * Sends a node web service call (a query or a document submission) described by the action
 * parameters that a data flow passes to it, and publishes the reply as the component's output
 * value. Execute reads named settings from the input list and picks a branch by web method and by
 * protocol version, with VER_11 and VER_20 using different requestor classes. Each call
 * authenticates first and then uses the returned token. When a submission returns a transaction
 * ID, AddOperationManger records it through the operation manager, reading per-operation details
 * from an XML operation list with the two small dom4j helpers.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;
import DataFlow.Component.Interface.OperationVersion;
import DataFlow.Component.Interface.OperationWebMethod;

import Node.Biz.Administration.Operation;
import Node.DB.DBManager;
import Node.DB.Interfaces.Configuration.IOperationMgr;
import Node.Phrase;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;
import Node.WebServices.Requestor.NodeRequestor;

import com.enfotech.basecomponent.utility.security.Cryptography;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Action component run by the data flow engine through Execute; it keeps no state of its own
 * between calls other than what Execute stores on the base component.
 */
public class NodeWebServices extends BaseComponent implements IActionComponent 
{
    public NodeWebServices() throws Exception
    {
    }

    /**
     * Returns the output parameter; its value is the query result, the returned transaction ID, or
     * null when there was nothing to send, while an unknown method or version leaves it unset.
     */
    public IActionParameter Execute(ArrayList input,IActionOperationLog opLog) throws Exception
    {
        // The operation log and input list are stored on the component before any WriteLog or
        // output call below runs.
        setActionOperationLog(opLog);
        setInputParameter(input);
        try
        {
            // Each lookup is by parameter name; missing optional settings leave the local null,
            // and only the six checked next are required.
            IActionParameter source =GetActionParameter(input,"source");
            IActionParameter nodeURI =GetActionParameter(input,"nodeURI");
            IActionParameter version =GetActionParameter(input,"nodeVersion");
            IActionParameter webMethod =GetActionParameter(input,"webMethod");
            IActionParameter user =GetActionParameter(input,"authUser");
            IActionParameter password =GetActionParameter(input,"authPassword");
            IActionParameter authMethod =GetActionParameter(input,"authMethod");
            IActionParameter domain =GetActionParameter(input,"authDomain");
            IActionParameter dataflow =GetActionParameter(input,"dataflow");
            IActionParameter request =GetActionParameter(input,"request");
            IActionParameter rowId =GetActionParameter(input,"rowID");
            IActionParameter maxRows =GetActionParameter(input,"maxRows");
            IActionParameter flowOp=GetActionParameter(input,"flowOperation");
            IActionParameter fileName=GetActionParameter(input,"filename");
            // A missing required setting ends the run here, and the catch block below logs it
            // before rethrowing.
            if(source==null || nodeURI==null ||version==null ||webMethod==null || user==null || password==null)
                throw new Exception("Can't find the proper setting for NodeWebServices!");
            // A null or blank source is not an error: the output is set to null and the run ends
            // early with a completion or step-done log entry.
            if( source.getParameterValue()==null || new StringBuffer().append(source.getParameterValue()).toString().trim().length()==0)
            {
                WriteLog("Can't find the input source. There is no file will be submittedd.");
                if(opLog.isLastComponent())
                    WriteLog("The transaction has completed,no further action will be taken on the request/submission.",Phrase.CompleteStatus,opLog.isLastComponent());
                else
                    WriteLog("The webservice process: "+GetValue(flowOp)+" is done. ");
                getOutputParameter().setParameterValue(null);
                return this.getOutputParameter();
            } 
            // Appending a null value to a StringBuffer yields the text "null", which is why the
            // branches below also test for the string "null" and not only for an empty string.
            String url=new StringBuffer().append(GetValue(nodeURI)).toString();
            // Method and version are upper-cased, but the comparisons below ignore case anyway, so
            // "query" and "QUERY" take the same branch.
            String method=new StringBuffer().append(GetValue(webMethod)).toString().toUpperCase();
            String ver=new StringBuffer().append(GetValue(version)).toString().toUpperCase();
            String retTransID=null;
    //QUERY         
            if(method.equalsIgnoreCase(OperationWebMethod.QUERY))
            {
                // An empty or "null" URL, or one that Utility.IsValidateEmail accepts, only gets a
                // log entry, and no request is made.
                if(url == null || url.equalsIgnoreCase("") || url.equalsIgnoreCase("null") ||Utility.IsValidateEmail(url) )
                {
                    WriteLog("The webservice process: "+GetValue(flowOp)+" can not call url: "+url);
                }
                else
                {
                    // Collects every input parameter that is not one of the named setting
                    // parameters, in input order; these become the query's parameters.
                    ArrayList arr=new ArrayList();
                    Iterator i=input.iterator();
                    while(i.hasNext())
                    {
                        IActionParameter p=(IActionParameter) i.next();                
                        if(p!=source && p!=nodeURI && p!=version && p!=webMethod && p!= user&&p!=password && p!= authMethod&&p!=domain && p!=dataflow && p!=request && p!=rowId && p!=maxRows && p!=flowOp)
                            arr.add(p);
                    }
                    URL node=new URL(url);
                    // A version matching neither VER_11 nor VER_20 makes no call and leaves the
                    // output unchanged.
                    if(ver.equalsIgnoreCase(OperationVersion.VER_11))
                    {
                        NodeRequestor requestor=new NodeRequestor(node,Phrase.AdministrationLoggerName);
                        String userStr=new StringBuffer().append(GetValue(user)).toString();
                        String passStr=new StringBuffer().append(GetValue(password)).toString();
                        // When the configured user or password is empty or "null", the login falls
                        // back to the operation log's user name and its credential, decrypted with
                        // Phrase.CryptKey.
                        if(userStr==null || passStr==null || userStr.equals("") || passStr.equals("")||userStr.equalsIgnoreCase("null") || passStr.equalsIgnoreCase("null") )
                        {
                            userStr=opLog.getUserName();
                            Cryptography crypt=new Cryptography();
                            passStr =crypt.Decrypting(opLog.getCredential().trim(),Phrase.CryptKey);
                        }
                        String token=requestor.authenticate(userStr,passStr,new StringBuffer().append(GetValue(authMethod)).toString());
                        // rowID and maxRows are parsed with Integer.parseInt, so a missing or
                        // non-numeric value (for example the text "null") throws
                        // NumberFormatException, which the catch block logs and rethrows; values
                        // "0" and "100" would ask for rows starting at 0, at most 100.
                        getOutputParameter().setParameterValue(requestor.query(token,new StringBuffer().append(GetValue(request)).toString(),Integer.parseInt(new StringBuffer().append(GetValue(rowId)).toString()),Integer.parseInt(new StringBuffer().append(GetValue(maxRows)).toString()),GetQueryParameter(arr)));
                    }
                    else
                    if(ver.equalsIgnoreCase(OperationVersion.VER_20))
                    {
                        Node2.webservice.Requestor.NodeRequestor requestor=new Node2.webservice.Requestor.NodeRequestor(node,Phrase.AdministrationLoggerName);
                        String authenticateUserId=new StringBuffer().append(GetValue(user)).toString();
                        String authenticateCredential=new StringBuffer().append(GetValue(password)).toString();
                        if(authenticateUserId==null || authenticateCredential==null || authenticateUserId.equals("") || authenticateCredential.equals("")||authenticateUserId.equalsIgnoreCase("null") || authenticateCredential.equalsIgnoreCase("null") )
                        {
                            authenticateUserId=opLog.getUserName();
                            Cryptography crypt=new Cryptography();
                            authenticateCredential =crypt.Decrypting(opLog.getCredential().trim(),Phrase.CryptKey);
                        }
                        String authenticateAuthenticationMethod=new StringBuffer().append(GetValue(authMethod)).toString();
                        String authenticateDomain=new StringBuffer().append(GetValue(domain)).toString();
                        // The VER_20 login also passes the authentication domain, which the VER_11
                        // call does not take.
                        String token=requestor.authenticate(authenticateUserId,authenticateCredential,authenticateAuthenticationMethod,authenticateDomain);
                        String queryDataflow=new StringBuffer().append(GetValue(dataflow)).toString();
                        String queryRequest=new StringBuffer().append(GetValue(request)).toString();
                        String queryRowId=new StringBuffer().append(GetValue(rowId)).toString();
                        String queryMaxRows=new StringBuffer().append(GetValue(maxRows)).toString();
                        // Four parallel arrays, all indexed by k, hold each extra parameter's
                        // name, value, type and encoding in the same order.
                        String[] paramsNames=new String[arr.size()];
                        String[] params=new String[arr.size()];
                        String[] paramTypes=new String[arr.size()];
                        String[] paramEncodes=new String[arr.size()];
                        int k=0;
                        for(Iterator j=arr.iterator();j.hasNext();)
                        {
                            IActionParameter pr=(IActionParameter) j.next();
                            paramsNames[k]=pr.getParameterName();
                            // The cast requires each extra parameter value to be a String or null;
                            // any other type throws ClassCastException.
                            params[k]=(String)pr.getParameterValue();
                            paramTypes[k]=pr.getParameterType();
                            // Every parameter is sent with encoding "None".
                            paramEncodes[k]="None";
                            k++;
                        }
                        getOutputParameter().setParameterValue(requestor.query(token,queryDataflow,queryRequest,Integer.parseInt(queryRowId),Integer.parseInt(queryMaxRows),paramsNames,params,paramTypes,paramEncodes));
                    }
                }
            }
            else if(method.equalsIgnoreCase(OperationWebMethod.SUBMIT))
            {
               
                // Same URL check as for queries, but only an empty or "null" URL is logged.
                if(url == null || url.equalsIgnoreCase("") || url.equalsIgnoreCase("null")||Utility.IsValidateEmail(url) )
                {
                    // an e-mail address is skipped without a log entry
                    if(url == null || url.equals("") || url.equals("null"))
                        WriteLog("The webservice process: "+GetValue(flowOp)+" can not call url: "+url);
                }
                else
                {
                    Object obj=GetValue(source);
                    String name=GetName(source);
                    // A filename parameter that is absent or has a null value becomes "", which
                    // keeps the source's own name.
                    String file=GetValue(fileName)==null?"":new StringBuffer().append(GetValue(fileName)).toString();
                    ClsNodeDocument[] docs=null;
                    if(obj!=null)
                    {
                        // A non-empty filename overrides the source name for the document built
                        // below.
                        if(!file.equalsIgnoreCase(""))
                            name=file;
                        // A document array is sent as is; a byte array becomes one document; a
                        // String is taken as a file path and its contents are read with
                        // Utility.readFile; any other object is sent as its string form.
                        if(obj instanceof ClsNodeDocument[])
                        {
                            docs=(ClsNodeDocument[])obj;
                        }
                        else    
                            if(obj instanceof byte[])
                            {
                                docs=new ClsNodeDocument[1];
                                docs[0]=new ClsNodeDocument();
                                docs[0].setName(name);
                                docs[0].setType(GetFileType(name));
                                docs[0].setContent((byte[])obj);
                            
                            }
                            else if(obj instanceof String)
                            {
                                docs=new ClsNodeDocument[1];
                                docs[0]=new ClsNodeDocument();
                                docs[0].setName(name);
                                docs[0].setType(GetFileType(name));
                                byte[] fileContent=Utility.readFile((String)obj);
                                docs[0].setContent(fileContent);
                            } 
                            else if(obj !=null)
                            {
                                docs=new ClsNodeDocument[1];
                                docs[0]=new ClsNodeDocument();
                                docs[0].setName(name);
                                docs[0].setType(GetFileType(name));
                                docs[0].setType(GetFileType(name));
                                // String.getBytes uses the platform default charset, so the bytes
                                // depend on the host's settings.
                                docs[0].setContent(new StringBuffer().append(obj).toString().getBytes());
                            }
                        
                        URL node=new URL(url);
                        if(ver.equalsIgnoreCase(OperationVersion.VER_11))
                        {
                            NodeRequestor requestor=new NodeRequestor(node,Phrase.AdministrationLoggerName);
                            String userStr=new StringBuffer().append(GetValue(user)).toString();
                            String passStr=new StringBuffer().append(GetValue(password)).toString();
                            if(userStr==null || passStr==null || userStr.equals("") || passStr.equals("")||userStr.equalsIgnoreCase("null") || passStr.equalsIgnoreCase("null") )
                            {
                                userStr=opLog.getUserName();
                                Cryptography crypt=new Cryptography();
                                passStr =crypt.Decrypting(opLog.getCredential().trim(),Phrase.CryptKey);
                            }
                            String token=requestor.authenticate(userStr,passStr,new StringBuffer().append(GetValue(authMethod)).toString());
                            // The VER_11 submit passes null as the transaction ID and has no token
                            // check before the call.
                            retTransID=requestor.submit(token,null,new StringBuffer().append(GetValue(dataflow)).toString(),docs);
                            // Only a non-null transaction ID is recorded with the operation
                            // manager, using this operation's ID parsed as an int and the current
                            // transaction ID.
                            if(retTransID!=null)
                            {
                                AddOperationManger(retTransID,Integer.parseInt(opLog.getOperationID()),opLog.getTransactionID());           
                            }
                            getOutputParameter().setParameterValue(retTransID);
                        }
                        else
                            if(ver.equalsIgnoreCase(OperationVersion.VER_20))
                            {
                                Node2.webservice.Requestor.NodeRequestor requestor=new Node2.webservice.Requestor.NodeRequestor(node,Phrase.AdministrationLoggerName);
                                String authenticateUserId=new StringBuffer().append(GetValue(user)).toString();
                                String authenticateCredential=new StringBuffer().append(GetValue(password)).toString();
                                if(authenticateUserId==null || authenticateCredential==null || authenticateUserId.equals("") || authenticateCredential.equals("")||authenticateUserId.equalsIgnoreCase("null") || authenticateCredential.equalsIgnoreCase("null") )
                                {
                                    authenticateUserId=opLog.getUserName();
                                    Cryptography crypt=new Cryptography();
                                    authenticateCredential =crypt.Decrypting(opLog.getCredential().trim(),Phrase.CryptKey);
                                }
                                String authenticateAuthenticationMethod=new StringBuffer().append(GetValue(authMethod)).toString();
                                String authenticateDomain=new StringBuffer().append(GetValue(domain)).toString();
                                String token=requestor.authenticate(authenticateUserId,authenticateCredential,authenticateAuthenticationMethod,authenticateDomain);
                                // Only a token that contains "csm:" leads to a submission; any
                                // other token, including null, is only logged and leaves the
                                // output unchanged.
                                if(token!=null && token.indexOf("csm:")!=-1)
                                {
                                    String submitDataflow=new StringBuffer().append(GetValue(dataflow)).toString();
                                    String flowOperation=new StringBuffer().append(GetValue(flowOp)).toString();
                                    // The VER_20 submit sends an empty transaction ID, one empty
                                    // recipient, one empty notification URI and notification type
                                    // "None".
                                    String[] recipient=new String[]{""};
                                    String[] notificationURI=new String[]{""};
                                    String notificationType="None";
                                    String submitTransactionId="";
                                    retTransID=requestor.submit(token,submitTransactionId,submitDataflow,flowOperation,recipient,notificationURI,notificationType,docs);
                                    getOutputParameter().setParameterValue(retTransID);
                                    if(retTransID!=null)
                                    {
                                        AddOperationManger(retTransID,Integer.parseInt(opLog.getOperationID()),opLog.getTransactionID());
                                    }
                                }
                                else
                                {
                                    WriteLog("The webservice process: "+GetValue(flowOp)+" get error token: "+token);
                                }
                            }
                    }
                    else
                    {
                        // Reached only when the source value read here is null, even though the
                        // blank-source check above passed.
                        getOutputParameter().setParameterValue(null);
                        WriteLog("There is no input file.");
                    }
                }
            }
            // On the last component the entry carries Phrase.CompleteStatus; otherwise a step-done
            // line is written, adding the transaction ID only when one was returned.
            if(opLog.isLastComponent())
                WriteLog("The transaction has completed,no further action will be taken on the request/submission. The return transaction ID is: "+retTransID,Phrase.CompleteStatus,opLog.isLastComponent());
            else
                WriteLog("The webservice process: "+GetValue(flowOp)+" is done. "+(retTransID==null?"":"The return transaction ID is: "+retTransID));
            return this.getOutputParameter();
        }
        catch(Exception ex)
        {
            // The fault is logged and the same exception is rethrown, so the caller still sees the
            // original failure.
            WriteFault("There is a problem in NodeWebServices process.",ex);
            throw ex;
        }
    }
    /**
     * Turns each extra parameter value into its string form, in list order; a null value becomes
     * the text "null".
     */
    private String[] GetQueryParameter(ArrayList arr)
    {
        String[] vals=new String[arr.size()];
        int i=0;
        for(Iterator j=arr.iterator();j.hasNext();)
        {
            IActionParameter p=(IActionParameter) j.next();
            vals[i++]=new StringBuffer().append(p.getParameterValue()).toString();
        }
        return vals;
    }
    
    /**
     * Runs only when opMgr.CheckGetStatus accepts the operation ID, then adds a pending entry
     * linking the returned transaction ID to this run's transaction ID; any failure inside is
     * rethrown as a RemoteException carrying Phrase.InternalError.
     */
    private void AddOperationManger(String supTransID,int opID, String operationManagerTransID)throws RemoteException
    {
        // Defaults stay in place when no operation list exists or no entry matches: an empty
        // submit URL and a null version and data flow.
        String submitURL="";
        IOperationMgr opMgr=DBManager.getOperationMgr(Phrase.WebServicesLoggerName);
        String version=null;
        String dataflow=null;        
        try
        {
            if(opMgr.CheckGetStatus(opID))
            {
                Operation op=new Operation(opID,Phrase.WebServicesLoggerName);            
                byte[] fileByte=opMgr.GetOperationListFile();
                if(fileByte!=null)
                {
                    SAXReader reader=new SAXReader();
                    // These three features turn off external general entities, external parameter
                    // entities and external DTD loading, so reading the operation list does not
                    // fetch anything outside the byte array.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
                    Document doc=reader.read(new ByteArrayInputStream(fileByte));
                    List operationMgrBeanList=doc.selectNodes(".//OperationList/Operation");
                    for(Iterator j=operationMgrBeanList.iterator();j.hasNext();)
                    {
                        org.dom4j.Node myNode=(org.dom4j.Node)j.next();
                        // The id attribute is trimmed and compared with the decimal form of opID,
                        // ignoring case; for opID 12, id=" 12 " matches, and the first match ends
                        // the loop.
                        if(getAttributeValue(myNode,"@id").trim().equalsIgnoreCase(Integer.toString(opID)))
                        {
                            submitURL=getElementValue(myNode,".//Submit/URL");
                            version=getAttributeValue(myNode,"@version");
                            dataflow=getElementValue(myNode,".//DataFlow");
                            break;
                        }
                    }
                }
                // With no data flow in the list, the operation's domain is used in its place.
                if(dataflow==null || dataflow.equals(""))
                    dataflow=op.GetDomain();
                opMgr.AddOperationManger(op.GetOpName(),Phrase.PendingStatus,submitURL,version,operationManagerTransID,supTransID,null,dataflow);
            }
        }
        catch(Exception e)
        {
            throw new RemoteException(Phrase.InternalError,e);
        }
    }
    /**
     * Returns the text of the first node the XPath selects under the given node, or "" when the
     * node or path is null or nothing matches.
     */
    private String getElementValue(org.dom4j.Node node,String xPath)
    {
        String value="";
        if(node==null ||xPath==null)
            return value;
        org.dom4j.Node attNode=node.selectSingleNode(xPath);
        if(attNode!=null)
            value=attNode.getText();
        return value;
    }
    private String getAttributeValue(org.dom4j.Node node,String xPath)
    {
        String value="";
        if(node==null ||xPath==null)
            return value;
        org.dom4j.Node attNode=node.selectSingleNode(xPath);
        if(attNode!=null)
        {
            Attribute att=(Attribute) attNode;
            value=att.getValue();
        }
        return value;
    }
}

/*
 * Runs one data-flow step that either queries a node web service or submits documents to it,
 * choosing the version 1.1 requestor or the version 2.0 requestor from the configured version.
 * Execute reads its settings as named action parameters. It authenticates and falls back to the
 * operation log's user and decrypted credential when no usable user or password is configured. For
 * a submit it builds node documents from a list of temp-file paths (each sent separately), a
 * document array, bytes, a path or any other object, and can zip them first. Each returned
 * transaction ID is recorded through AddOperationManger, which looks up the operation's submit
 * URL, version and dataflow in an XML operation list. An optional UPDATE may follow, then a
 * finally block deletes input and zip files.
 */
package DataFlow.PlugIn.Specific;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;
import DataFlow.Component.Interface.OperationVersion;
import DataFlow.Component.Interface.OperationWebMethod;
import DataFlow.PlugIn.Common.BaseComponent;

import Node.Biz.Administration.Operation;
import Node.DB.DBManager;
import Node.DB.Interfaces.Configuration.IOperationMgr;
import Node.Phrase;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;
import Node.WebServices.Requestor.NodeRequestor;

import com.enfotech.basecomponent.db.IDBAdapter;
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
 * Action component driven through Execute; it has no fields of its own, so all per-call state
 * lives in locals plus the input and output parameters held by the base component.
 */
public class NodeWebServicesMultipleFiles extends BaseComponent implements IActionComponent
{
    public NodeWebServicesMultipleFiles() throws Exception
    {}

    /**
     * Returns the base component's output parameter: for a query its value is the requestor's
     * query result, for a submit it ends up as the document array, and after an empty source it is
     * returned unchanged. Any exception is logged as a fault and rethrown after the database
     * adapter is closed.
     */
    public IActionParameter Execute(ArrayList in, IActionOperationLog opLog) throws Exception
    {
        // Registers the log and the input list with the base component before any parameter lookup
        // or logging happens.
        setActionOperationLog(opLog);
        setInputParameter(in);

        IDBAdapter db = null;

        // Working directory with "/temp/" appended; in list mode the file contents are read from
        // here by base name, and zip archives are written here and deleted here afterwards.
        String path = Utility.GetTempFilePath();
        path += "/temp/";
        // docs, filePathList and obj are declared outside the try so the finally block can see
        // them; filePathList starts empty, so the finally block deletes listed paths only when
        // list mode replaced it with a non-empty list.
        ClsNodeDocument[] docs = null;
        ArrayList filePathList = new ArrayList();
        Object obj = null;
        String name = null;
        String file = null;

        try
        {
            // A name absent from the input gives null here, which the required-settings check
            // below depends on.
            IActionParameter source = GetActionParameter(in,"source");
            IActionParameter nodeURI = GetActionParameter(in,"nodeURI");
            IActionParameter version = GetActionParameter(in,"nodeVersion");
            IActionParameter webMethod = GetActionParameter(in,"webMethod");
            IActionParameter user = GetActionParameter(in,"authUser");
            IActionParameter password = GetActionParameter(in,"authPassword");
            IActionParameter authMethod = GetActionParameter(in,"authMethod");
            IActionParameter domain = GetActionParameter(in,"authDomain");
            IActionParameter dataflow = GetActionParameter(in,"dataflow");
            IActionParameter request = GetActionParameter(in,"request");
            IActionParameter rowId = GetActionParameter(in,"rowID");
            IActionParameter maxRows = GetActionParameter(in,"maxRows");
            IActionParameter flowOp = GetActionParameter(in, "flowOperation");
            
            // These three are read only in the submit branch: a fixed document name from the
            // template, a zip switch and a data source name.
            IActionParameter fileName = GetActionParameter(in,"filename");
            IActionParameter isZip = GetActionParameter(in,"isZip");
            IActionParameter dbsource = GetActionParameter(in,"dataSourceName");
            
            // These five drive the optional UPDATE that runs after a submission; it runs only when
            // all five resolve to non-empty text.
            IActionParameter changeDBTable = GetActionParameter(in, "changeDBTable");
            IActionParameter changeDBColumn1 = GetActionParameter(in, "changeDBColumn1");
            IActionParameter changeDBColumn1Val = GetActionParameter(in, "changeDBColumn1Val");
            IActionParameter changeDBColumn2 = GetActionParameter(in, "changeDBColumn2");
            IActionParameter changeDBColumn2Val = GetActionParameter(in, "changeDBColumn2Val");

            // Only these six parameters are mandatory; the authentication method, domain,
            // dataflow, request, row and paging parameters may be missing at this point.
            if(source == null || nodeURI == null || version == null || webMethod == null
                || user == null || password == null)
            {
                throw new Exception("Can't find the proper setting for NodeWebServices!");
            }

            // make sure there is an input source
            if(source.getParameterValue() == null || source.getParameterValue().toString().trim().length() == 0)
            {
                // An empty or whitespace-only source ends the step with no web service call, and
                // the output parameter goes back untouched.
                WriteLog("Can't find the input source.");

                // this is the last component
                if(opLog.isLastComponent())
                {
                    WriteLog("The transaction has completed,no further action will be taken on the request/submission. ",
                        Phrase.CompleteStatus, opLog.isLastComponent());
                }
                else
                {
                    WriteLog("The webservice process: " + GetValue(flowOp) + " is done. ");
                }

                return getOutputParameter();
            }

            // Concatenating with "" turns a missing value into the text "null", so url is never
            // null and the later checks compare against "null" instead.
            String url = GetValue(nodeURI) + "";
            // A method that matches neither QUERY nor SUBMIT makes no call and reaches only the
            // final log.
            String method = (GetValue(webMethod) + "").toUpperCase();
            String ver = (GetValue(version) + "").toUpperCase();

            // Holds the ID from the most recent submission for the completion log; it stays null
            // for queries and for failed submissions.
            String retTransID = null;
            if(method.equalsIgnoreCase(OperationWebMethod.QUERY))
            {
                // No call is made when the URL is empty, the text "null", or accepted by
                // IsValidateEmail; only a log line is written.
                if(url == null || url.equalsIgnoreCase("") || url.equalsIgnoreCase("null") || Utility.IsValidateEmail(url))
                {
                    WriteLog("The webservice process: " + GetValue(flowOp) + " can not call url: " + url);
                }
                else
                {
                    // Every input parameter except the thirteen looked up above becomes a query
                    // argument, in input order; the comparison is by reference, so only the exact
                    // objects returned by those lookups are dropped.
                    ArrayList queryparms = new ArrayList();
                    for(Iterator it = in.iterator(); it.hasNext();)
                    {
                        IActionParameter p = (IActionParameter) it.next();
                        if(p == source || p == nodeURI || p == version || p == webMethod || p == user || p == password
                            || p == authMethod || p == domain || p == dataflow || p == request || p == rowId
                            || p == maxRows || p == flowOp)
                        {
                            continue;
                        }
                        queryparms.add(p);
                    }
                    URL node = new URL(url);
                    // A version matching neither VER_11 nor VER_20 makes no query and leaves the
                    // output value as it was.
                    if(ver.equalsIgnoreCase(OperationVersion.VER_11))
                    {
                        NodeRequestor requestor = new NodeRequestor(node, Phrase.AdministrationLoggerName);

                        //Get a security token
                        String userStr = GetValue(user) + "";
                        String passStr = GetValue(password) + "";
                        // When the user or password is missing (it reads as "" or as "null", for
                        // example an unset authPassword), the operation log's user name is used
                        // together with its stored credential decrypted with Phrase.CryptKey.
                        if(userStr == null || passStr == null || userStr.equals("") || passStr.equals("")
                            || userStr.equalsIgnoreCase("null") || passStr.equalsIgnoreCase("null"))
                        {
                            userStr = opLog.getUserName();
                            Cryptography crypt = new Cryptography();
                            passStr = crypt.Decrypting(opLog.getCredential().trim(), Phrase.CryptKey);
                        }
                        // The 1.1 authenticate takes three arguments and its token feeds the
                        // query; rowID and maxRows go through Integer.parseInt, so a missing value
                        // ("null") throws NumberFormatException, which the catch block logs and
                        // rethrows.
                        String token = requestor.authenticate(userStr, passStr, GetValue(authMethod) + "");
                        getOutputParameter().setParameterValue(
                            requestor.query(token, GetValue(request) + "", Integer
                                .parseInt(GetValue(rowId) + ""), Integer.parseInt(GetValue(maxRows) + ""), GetQueryParameter(queryparms)));
                    }
                    else if(ver.equalsIgnoreCase(OperationVersion.VER_20))
                    {
                        // Fully qualified because this 2.0 requestor has the same simple name as
                        // the imported 1.1 NodeRequestor.
                        Node2.webservice.Requestor.NodeRequestor requestor = new Node2.webservice.Requestor.NodeRequestor(
                            node, Phrase.AdministrationLoggerName);

                        String userId = GetValue(user) + "";
                        String credential = GetValue(password) + "";
                        if(userId == null || credential == null || userId.equals("") || credential.equals("")
                            || userId.equalsIgnoreCase("null") || credential.equalsIgnoreCase("null"))
                        {
                            userId = opLog.getUserName();
                            Cryptography crypt = new Cryptography();
                            credential = crypt.Decrypting(opLog.getCredential().trim(), Phrase.CryptKey);
                        }
                        String authenticationMethod = GetValue(authMethod) + "";
                        String dom = GetValue(domain) + "";

                        // The 2.0 authenticate also takes the domain, which becomes "null" text
                        // when authDomain is missing.
                        String securityToken = requestor.authenticate(userId, credential, authenticationMethod, dom);
                        String df = GetValue(dataflow)+"";
                        String req = GetValue(request)+"" ;
                        String id =  GetValue(rowId)+"" ;
                        String max =  GetValue(maxRows)+"" ;

                        // Four index-aligned arrays describe the query parameters; each value is
                        // cast to String, so a non-String parameter value raises
                        // ClassCastException, and every encoding is sent as "None".
                        String[] paramNames = new String[queryparms.size()];
                        String[] paramValues = new String[queryparms.size()];
                        String[] paramTypes = new String[queryparms.size()];
                        String[] paramEncodes = new String[queryparms.size()];
                        int paramIndex =0;
                        for(Iterator it = queryparms.iterator(); it.hasNext();)
                        {
                            IActionParameter p = (IActionParameter) it.next();
                            paramNames[paramIndex]=p.getParameterName();
                            paramValues[paramIndex]=(String)p.getParameterValue();
                            paramTypes[paramIndex]=p.getParameterType();
                            paramEncodes[paramIndex]="None";
                            paramIndex++;
                        }

                        // The same parseInt rule applies to rowID and maxRows here.
                        getOutputParameter().setParameterValue(requestor.query(securityToken, df, req, Integer.parseInt(id),
                            Integer.parseInt(max), paramNames, paramValues, paramTypes, paramEncodes) );
                    }
                }

            }
            else if(method.equalsIgnoreCase(OperationWebMethod.SUBMIT))
            {
                // The submit branch does work only for a URL that is non-empty, not "null" and not
                // accepted by IsValidateEmail.
                if(url != null && !url.equalsIgnoreCase("") && !url.equalsIgnoreCase("null") && !Utility.IsValidateEmail(url))
                {
                    // obj keeps the original input so the finally block can delete it when it was
                    // a file path.
                    Object inputFile = GetValue(source);
                    obj = inputFile;
                    
                    String suffix = null;
                    // Empty when no template file name is configured; that empty value selects
                    // name derivation from the input paths.
                    file = GetValue(fileName) == null ? "" : GetValue(fileName) + "";
                    String zipFlag = GetValue(isZip)+"";
                    String dbCon = GetValue(dbsource)+ "";

                    // Unset values become "" rather than "null", because the UPDATE guard below
                    // tests each one against "".
                    String changeTable = GetValue(changeDBTable) == null ? "" : GetValue(changeDBTable) + "";
                    String changeColumn1 = GetValue(changeDBColumn1) == null ? "" : GetValue(changeDBColumn1) + "";
                    String changeColumn1Val = GetValue(changeDBColumn1Val) == null ? "" : GetValue(changeDBColumn1Val) + "";
                    String changeColumn2 = GetValue(changeDBColumn2) == null ? "" : GetValue(changeDBColumn2) + "";
                    String changeColumn2Val = GetValue(changeDBColumn2Val) == null ? "" : GetValue(changeDBColumn2Val) + "";
                    
                    String sourceFileName = "";
                    String zipFileName = "";
                    
                    // A prefix of "Oracle:" or "SqlServer:" is stripped before the lookup, so
                    // "Oracle:Main" asks for adapter "Main"; other names are passed as they are.
                    // The adapter is obtained before any upload.
                    if(dbCon != null && !dbCon.equals("") && dbCon.startsWith("Oracle:") || dbCon.startsWith("SqlServer:"))
                    {
                    	db = GetDBAdapter(dbCon.substring(dbCon.indexOf(":") + 1) );
                    }
                    else
                    {
                    	db = GetDBAdapter(dbCon);
                    }

                    // List mode: each element is taken to be a file path String, and each file
                    // becomes its own document and its own submission.
                    if(inputFile != null && inputFile instanceof ArrayList)
                    {
                        filePathList = (ArrayList) inputFile;
                        if(filePathList != null && filePathList.size() > 0)
                        {
                            // if the file  be defined in processing template, use the file
                            if(!file.equalsIgnoreCase("")) 
                            {
                                // With a template name "Out.xml" this gives name "Out" and suffix
                                // "xml"; a name with no dot makes substring throw
                                // StringIndexOutOfBoundsException.
                                name = file.substring(0, file.lastIndexOf("."));
                                suffix = file.substring((file.lastIndexOf(".") + 1));
                            }
                            else 
                            {
                                // Without a template name, both parts come from the first path:
                                // "/data/in/Report_3.xml" gives name "Report" (between the last
                                // "/" and the last "_") and suffix "xml".
                                name = ((String)filePathList.get(0)).substring(((String)filePathList.get(0)).lastIndexOf("/") + 1, ((String)filePathList.get(0)).lastIndexOf("_"));
                                suffix = ((String)filePathList.get(0)).substring(((String)filePathList.get(0)).lastIndexOf(".") + 1);
                            }

                            // One document per path in the same order, so docs[i] pairs with
                            // filePathList.get(i) when the finally block deletes files.
                            docs = new ClsNodeDocument[filePathList.size()];
                            for(int fileIndex = 0; fileIndex < filePathList.size(); fileIndex ++)
                            {
                                if(!file.equalsIgnoreCase("")) 
                                {
                                    // Template names are numbered from 1: two files give
                                    // "Out_1.xml" and "Out_2.xml", with zips "Out_1.zip" and
                                    // "Out_2.zip". Content is then read from the temp directory
                                    // under that name, not from the listed path.
                                    sourceFileName = name + "_" + (fileIndex + 1) + "." + suffix;
                                	zipFileName = name + "_" + (fileIndex + 1) + "." + "zip";
                                }
                                else
                                {
                                    // Otherwise each path's base name is used:
                                    // "/data/in/Report_3.xml" gives "Report_3.xml" and the zip
                                    // name "Report_3.zip".
                                    sourceFileName = ((String) filePathList.get(fileIndex)).substring( ((String) filePathList.get(fileIndex)).lastIndexOf("/") + 1);
                                	zipFileName = ((String) filePathList.get(fileIndex)).substring( ((String) filePathList.get(fileIndex)).lastIndexOf("/") + 1, ((String)filePathList.get(fileIndex)).lastIndexOf(".")) + ".zip";
                                }

                                docs[fileIndex] = new ClsNodeDocument();

                                // Zipping happens only when isZip reads "true" in any case;
                                // unzipped documents all get the one shared suffix as their type,
                                // taken from the template name or the first path.
                                if(zipFlag != null && !zipFlag.equals("") && zipFlag.equalsIgnoreCase("true") )
                                {
                                	Utility.zipFile( sourceFileName, zipFileName, path);
                                	docs[fileIndex].setName(zipFileName);
                                	docs[fileIndex].setType(Phrase.ZIP_TYPE);
                                	docs[fileIndex].setContent(Utility.readFile(path + zipFileName) );
                                }
                                else
                                {
                                	docs[fileIndex].setName(sourceFileName);
                                	docs[fileIndex].setType(suffix);
                                	docs[fileIndex].setContent(Utility.readFile(path + sourceFileName) );
                                }
                            }

                            URL node = new URL(url);

                            // submit each document separately
                            for(int docIndex = 0; docIndex < docs.length; docIndex ++)
                            {
                                // Each document gets its own authentication and submission, so
                                // under 1.1 a fresh token is requested for every file.
                                if(ver.equalsIgnoreCase(OperationVersion.VER_11))
                                {
                                    NodeRequestor requestor = new NodeRequestor(node, Phrase.AdministrationLoggerName);

                                    //Get a security token
                                    String userStr = GetValue(user) + "";
                                    String passStr = GetValue(password) + "";
                                    if(userStr == null || passStr == null || userStr.equals("") || passStr.equals("")
                                        || userStr.equalsIgnoreCase("null") || passStr.equalsIgnoreCase("null"))
                                    {
                                        userStr = opLog.getUserName();
                                        Cryptography crypt = new Cryptography();
                                        passStr = crypt.Decrypting(opLog.getCredential().trim(), Phrase.CryptKey);
                                    }

                                    String token = requestor.authenticate(userStr, passStr, GetValue(authMethod) + "");

                                    // The 1.1 submit receives a null transaction ID and a
                                    // one-element document array.
                                    retTransID = requestor.submit(token, null, GetValue(dataflow) + "",
                                        new ClsNodeDocument[] {docs[docIndex]});
                                    // A non-null ID is recorded with the operation manager and
                                    // logged; a null ID is only logged. The output value is set on
                                    // each pass and is replaced by the document array after the
                                    // loop.
                                    if(retTransID != null)
                                    {
                                        AddOperationManger(retTransID, Integer.parseInt(opLog.getOperationID()), opLog
                                            .getTransactionID());
                                        WriteLog("The webservice process: Submit " + docs[docIndex].getName()
                                            + ", the return transaction ID is: " + retTransID);
                                    }
                                    else
                                    {
                                        WriteLog("The webservice process: faile to submit file." + docs[docIndex].getName());
                                    }
                                    getOutputParameter().setParameterValue(retTransID);
                                }
                                else if(ver.equalsIgnoreCase(OperationVersion.VER_20))
                                {
                                    Node2.webservice.Requestor.NodeRequestor requestor = new Node2.webservice.Requestor.NodeRequestor(
                                        node, Phrase.AdministrationLoggerName);

                                    String userId = GetValue(user) + "";
                                    String credential = GetValue(password) + "";
                                    if(userId == null || credential == null || userId.equals("") || credential.equals("")
                                        || userId.equalsIgnoreCase("null") || credential.equalsIgnoreCase("null"))
                                    {
                                        userId = opLog.getUserName();
                                        Cryptography crypt = new Cryptography();
                                        credential = crypt.Decrypting(opLog.getCredential().trim(), Phrase.CryptKey);
                                    }

                                    String authenticationMethod = GetValue(authMethod) + "";
                                    String dom = GetValue(domain) + "";

                                    String token = requestor.authenticate(userId, credential, authenticationMethod, dom);
                                    // Under 2.0 the token must contain "csm:"; otherwise the error
                                    // is logged, this document is not submitted and the loop
                                    // continues with the next one.
                                    if(token != null && token.indexOf("csm:") != -1)
                                    {
                                        String df = GetValue(dataflow) + "";
                                        String flowOperation = GetValue(flowOp) + "";
                                        // The recipient and notification arrays each hold one
                                        // empty string, the notification type is "None" and the
                                        // transaction ID is sent empty.
                                        String[] recipient = {""};
                                        String[] notificationURI = {""};
                                        String notifyType = "None";
                                        String transactionID = "";    
                                        ClsNodeDocument[] cdocs = {docs[docIndex]};
                                        
                                        retTransID = requestor.submit(token, transactionID, df, flowOperation, recipient,
                                            notificationURI, notifyType, cdocs);
                                        getOutputParameter().setParameterValue(retTransID);
                                        
                                        if(retTransID != null)
                                        {
                                            AddOperationManger(retTransID, Integer.parseInt(opLog.getOperationID()), opLog
                                                .getTransactionID());
                                            WriteLog("The webservice process: Submit " + docs[docIndex].getName()
                                                + ", the return transaction ID is: " + retTransID);
                                        }
                                        else
                                        {
                                            WriteLog("The webservice process: faile to submit file." + docs[docIndex].getName());
                                        }
                                    }
                                    else
                                    {
                                        WriteLog("The webservice process: " + GetValue(flowOp) + " get error token: "
                                            + token);
                                    }
                                }
                            }

                            //update database table
                            if(changeTable != null && !changeTable.equals("") && 
                            		changeColumn1 != null && !changeColumn1.equals("") && 
                            		changeColumn1Val != null && !changeColumn1Val.equals("") && 
                            		changeColumn2 != null && !changeColumn2.equals("") && 
                            		changeColumn2Val != null && !changeColumn2Val.equals("")  )
                            {
                                // The connection is kept open so that begin, execute and commit
                                // share one connection; it is reset and the transaction ended
                                // right after the commit.
                                db.KeepConnectionAfterExecute(true);
                                db.BeginTransaction();

                                // For table T, column1 Status = "Sent" and column2 Id = "O'1",
                                // this builds UPDATE  T SET Status='Sent' where Id = 'O''1';
                                // single quotes in the two values are doubled, and the table and
                                // column names are inserted as given.
                                String sql ="UPDATE  " + changeTable + " SET " + changeColumn1
                                    + "='" + changeColumn1Val.replace("'", "''") + "' where " + changeColumn2 + " = '"
                                    + changeColumn2Val.replace("'", "''") + "'";
                                boolean ret = db.ExecuteNonQuery(sql);
                                db.CommitTransaction();
                                db.KeepConnectionAfterExecute(false);
                                db.EndTransaction();
                                // The result of ExecuteNonQuery only picks the log message, since
                                // the commit has already run either way.
                                if(ret)
                                {
                                    WriteLog("The webservice process: update the LastUpdatedDate of transaction: " + changeColumn2Val + " successfully.");
                                }
                                else
                                {
                                    WriteLog("The webservice process: fail to update the LastUpdatedDate of transaction: " + changeColumn2Val);
                                }
                            }
                        }
                        else
                        {
                            // An empty list submits nothing, and leaving docs null makes the
                            // finally block delete nothing.
                            docs = null;
                            WriteLog("The webservice process: can't find the input file.");
                        }
                    }
                    else if(inputFile != null)
                    {
                        // Single mode: the document name comes from the source parameter's name
                        // unless a template file name is set, in which case that name wins.
                        name = GetName(source);
                        if(!file.equalsIgnoreCase("")) 
                        {
                            name = file;
                        }

                        // A document array is sent as it is and may hold several documents, but
                        // zipping and the log lines below look only at docs[0].
                        if(inputFile instanceof ClsNodeDocument[])
                        {
                            docs = (ClsNodeDocument[]) inputFile;    
                        }
                        else
                        {
                            // Raw bytes become one document whose type GetFileType derives from
                            // the name.
                            if(inputFile instanceof byte[])
                            {
                                docs = new ClsNodeDocument[1];
                                docs[0] = new ClsNodeDocument();

                                docs[0].setName(name);
                                docs[0].setType(GetFileType(name));
                                docs[0].setContent((byte[]) inputFile);
                            }
                            else if(inputFile instanceof String)
                            {
                            	docs = new ClsNodeDocument[1];
                                docs[0] = new ClsNodeDocument();

                                docs[0].setName(name);
                                docs[0].setType(GetFileType(name));
                                // A String input is treated as a file path and its file content
                                // becomes the document body.
                                byte[] content = Utility.readFile((String) inputFile);
                                docs[0].setContent(content);
                            }
                            else
                            {
                            	// Any other object is sent as the bytes of its toString() text in
                            	// the platform default charset.
                            	if(inputFile != null)
                            	{
                                    docs = new ClsNodeDocument[1];
                                    docs[0] = new ClsNodeDocument();

                                    docs[0].setName(name);
                                    docs[0].setType(GetFileType(name));
                                    docs[0].setContent((inputFile + "").getBytes());
                            	}
                            }
                        }

                        URL node = new URL(url);
                        
                        // Only docs[0] is zipped, and only when it has content and isZip reads
                        // "true".
                        if(zipFlag != null && !zipFlag.equals("") && zipFlag.equalsIgnoreCase("true") )
                        {
                        	if(docs[0].getContent() != null)
                        	{
                        		docs[0].setType(Phrase.ZIP_TYPE);
                        		// Non-String content is first written to the temp directory under
                        		// the document name so the zip step finds a file there. A String
                        		// input skips this write, so the zip step works from whatever file
                        		// the temp directory holds under that name.
                        		if(!(inputFile instanceof String) )
                        		{
                        			Utility.writeFile(path + docs[0].getName(),
                        				new ByteArrayInputStream(docs[0].getContent()));
                        		}
                        		// For "data.xml" this creates "data.zip" in the temp directory;
                        		// the content is replaced by the zip bytes and the name by
                        		// "data.zip", and the type was already set to ZIP_TYPE. A name
                        		// with no dot throws here.
                        		Utility.zipFile(docs[0].getName(),
                        			docs[0].getName().substring(0, docs[0].getName().lastIndexOf(".")) + ".zip",
                        			path);
                        		docs[0].setContent(Utility.readFile( path+ docs[0].getName().substring(0, docs[0].getName().lastIndexOf(".")) + ".zip"));
                        		docs[0].setName( docs[0].getName().substring(0, docs[0].getName().lastIndexOf(".")) + ".zip" );
                        	}
                        }

                        if(ver.equalsIgnoreCase(OperationVersion.VER_11))
                        {
                            NodeRequestor requestor = new NodeRequestor(node, Phrase.AdministrationLoggerName);

                            //Get a security token
                            String userStr = GetValue(user) + "";
                            String passStr = GetValue(password) + "";
                            if(userStr == null || passStr == null || userStr.equals("") || passStr.equals("")
                                || userStr.equalsIgnoreCase("null") || passStr.equalsIgnoreCase("null"))
                            {
                                userStr = opLog.getUserName();
                                Cryptography crypt = new Cryptography();
                                passStr = crypt.Decrypting(opLog.getCredential().trim(), Phrase.CryptKey);
                            }

                            String token = requestor.authenticate(userStr, passStr, GetValue(authMethod) + "");

                            // Unlike list mode, the whole document array goes out in one 1.1
                            // submit call.
                            retTransID = requestor.submit(token, null, GetValue(dataflow) + "", docs);
                            if(retTransID != null)
                            {
                                AddOperationManger(retTransID, Integer.parseInt(opLog.getOperationID()), opLog
                                    .getTransactionID());
                                WriteLog("The webservice process: Submit " + docs[0].getName()
                                    + ", the return transaction ID is: " + retTransID);
                            }
                            else
                            {
                                WriteLog("The webservice process: faile to submit file." + docs[0].getName());
                            }
                            getOutputParameter().setParameterValue(retTransID);

                        }
                        else if(ver.equalsIgnoreCase(OperationVersion.VER_20))
                        {
                            Node2.webservice.Requestor.NodeRequestor requestor = new Node2.webservice.Requestor.NodeRequestor(
                                node, Phrase.AdministrationLoggerName);

                            String userId = GetValue(user) + "";
                            String credential = GetValue(password) + "";
                            if(userId == null || credential == null || userId.equals("") || credential.equals("")
                                || userId.equalsIgnoreCase("null") || credential.equalsIgnoreCase("null"))
                            {
                                userId = opLog.getUserName();
                                Cryptography crypt = new Cryptography();
                                credential = crypt.Decrypting(opLog.getCredential().trim(), Phrase.CryptKey);
                            }

                            String authenticationMethod = GetValue(authMethod) + "";
                            String dom = GetValue(domain) + "";

                            String token = requestor.authenticate(userId, credential, authenticationMethod, dom);
                            // The same "csm:" token rule as in list mode applies; a failed token
                            // means no submission and only an error log.
                            if(token != null && token.indexOf("csm:") != -1)
                            {
                                String df = GetValue(dataflow) + "";
                                String flowOperation = GetValue(flowOp) + "";
                                String[] recipient = {""};
                                String[] notificationURI = {""};
                                String notifyType = "None";
                                String transactionID = "";    
                                
                                // The whole array goes out in one 2.0 submit call.
                                retTransID = requestor.submit(token, transactionID, df, flowOperation, recipient,
                                    notificationURI, notifyType, docs);
                                getOutputParameter().setParameterValue(retTransID);
                                
                                if(retTransID != null)
                                {
                                    AddOperationManger(retTransID, Integer.parseInt(opLog.getOperationID()), opLog
                                        .getTransactionID());
                                    WriteLog("The webservice process: Submit " + docs[0].getName()
                                        + ", the return transaction ID is: " + retTransID);
                                }
                                else
                                {
                                    WriteLog("The webservice process: faile to submit file." + docs[0].getName());
                                }
                            }
                            else
                            {
                                WriteLog("The webservice process: " + GetValue(flowOp) + " get error token: "
                                    + token);
                            }
                        }
                        
                        //update database table
                        if(changeTable != null && !changeTable.equals("") && 
                        		changeColumn1 != null && !changeColumn1.equals("") && 
                        		changeColumn1Val != null && !changeColumn1Val.equals("") && 
                        		changeColumn2 != null && !changeColumn2.equals("") && 
                        		changeColumn2Val != null && !changeColumn2Val.equals("")  )
                        {
                            // The same UPDATE as in list mode, run once after the single
                            // submission and regardless of whether that submission returned an ID.
                            db.KeepConnectionAfterExecute(true);
                            db.BeginTransaction();

                            String sql ="UPDATE  " + changeTable + " SET " + changeColumn1
                                + "='" + changeColumn1Val.replace("'", "''") + "' where " + changeColumn2 + " = '"
                                + changeColumn2Val.replace("'", "''") + "'";
                            boolean ret = db.ExecuteNonQuery(sql);
                            db.CommitTransaction();
                            db.KeepConnectionAfterExecute(false);
                            db.EndTransaction();
                            if(ret)
                            {
                                WriteLog("The webservice process: update the LastUpdatedDate of transaction: " + changeColumn2Val + " successfully.");
                            }
                            else
                            {
                                WriteLog("The webservice process: fail to update the LastUpdatedDate of transaction: " + changeColumn2Val);
                            }
                        }
                        
                    }
                    else
                    {
                        // A null source value submits nothing and leaves docs null.
                        WriteLog("The webservice process: There is no input file.");
                    }
                }
                else if(url == null || url.equals("") || url.equals("null"))
                {
                    // Only an empty or "null" URL is logged here; a URL rejected because
                    // IsValidateEmail accepts it gets no message in the submit branch.
                    WriteLog("The webservice process: " + GetValue(flowOp) + " can not call url: " + url);
                }
            }
            if(method.equalsIgnoreCase(OperationWebMethod.SUBMIT))
            {
                // For any submit, the output is renamed "submitFile" and its value becomes the
                // document array (null when nothing was built), so the transaction IDs reach
                // callers only through the log and the operation manager.
                getOutputParameter().setParameterName("submitFile");
                getOutputParameter().setParameterValue(docs);
            }

            // this is the last component
            if(opLog.isLastComponent())
            {
                // The completion message carries the last transaction ID, which is null after a
                // query or a failed submission.
                WriteLog("The transaction has completed,no further action will be taken on the request/submission. The return transaction ID is: "+retTransID, Phrase.CompleteStatus, opLog.isLastComponent());
            }
            else
            {
                WriteLog("The webservice process: " + GetValue(flowOp) + " is done. ");
            }

            return getOutputParameter();
        }
        catch(Exception ex)
        {
            // The adapter is closed on this failure path before the original exception is
            // rethrown.
            WriteFault("There is a problem in NodeWebServices process.", ex);
            if(db != null)
            {
                db.Close();
            }
            throw ex;
        }
        finally
        {
            // Runs after success and after failure alike, and only when documents were built.
            if(docs != null && docs.length > 0)
            {
            	for(int i=0; i<docs.length; i++)
            	{
                    // In list mode the i-th listed path is deleted, since docs and the list have
                    // the same length there; for a String input the path itself is deleted. The
                    // derived zip, for example temp path + "Report_3.zip" for "Report_3.xml", is
                    // deleted for every document whether it was zipped or not.
                    if(filePathList != null && filePathList.size() > 0) 
                    {
                        Utility.delFile((String)filePathList.get(i));
                    }
                    else if(obj instanceof String)
                    {
                        Utility.delFile((String)obj);
                    }
                    Utility.delFile(path + docs[i].getName().substring(0, docs[i].getName().lastIndexOf(".")) + ".zip");
            	}
            }
        }

    }

    /**
     * Turns parameter values into strings in list order for the 1.1 query; a null value becomes
     * the text "null".
     */
    private String[] GetQueryParameter(ArrayList queryParms)
    {
        String[] vals = new String[queryParms.size()];
        int i = 0;
        for(Iterator it = queryParms.iterator(); it.hasNext();)
        {
            IActionParameter p = (IActionParameter) it.next();
            vals[i ++] = p.getParameterValue() + "";
        }
        return vals;
    }

    /**
     * Records a node transaction ID with the operation manager, only when CheckGetStatus(opID) is
     * true. It takes the submit URL, version and dataflow from the operation list XML entry whose
     * id matches opID. Any failure, including an XML parse error, comes back as a RemoteException
     * carrying Phrase.InternalError and the cause.
     */
    private void AddOperationManger(String supTransID, int opID, String operationManagerTransID) throws RemoteException
    {
        String submitURL = "";
        IOperationMgr opMgr = DBManager.getOperationMgr(Phrase.WebServicesLoggerName);

        String version = null;
        String dataflow = null;
        try
        {
            if(opMgr.CheckGetStatus(opID))
            {
                Operation op = new Operation(opID, Phrase.WebServicesLoggerName);

                // When no list file exists, the submit URL stays "" and the version stays null.
                byte[] fileByte = opMgr.GetOperationListFile();
                if(fileByte != null)
                {
                    SAXReader reader = new SAXReader();
                    Document operationDoc = reader.read(new ByteArrayInputStream(fileByte));

                    // Entries are matched on their trimmed id attribute against opID as text,
                    // ignoring case; the first match wins because of the break.
                    List operationMgrBeanList = operationDoc.selectNodes(".//OperationList/Operation");
                    for(Iterator opItr = operationMgrBeanList.iterator(); opItr.hasNext();)
                    {
                        org.dom4j.Node myNode = (org.dom4j.Node) opItr.next();
                        if(getAttributeValue(myNode, "@id").trim().equalsIgnoreCase(Integer.toString(opID)))
                        {
                            submitURL = getElementValue(myNode, ".//Submit/URL");
                            version = getAttributeValue(myNode, "@version");
                            dataflow = getElementValue(myNode, ".//DataFlow");
                            break;
                        }
                    }

                }
                // A missing or empty DataFlow element falls back to the operation's domain.
                if(dataflow == null || dataflow.equals(""))
                {
                    dataflow = op.GetDomain();
                }
                // Stored with PendingStatus; supTransID is the ID returned by the node, and
                // operationManagerTransID is the engine's own transaction ID.
                opMgr.AddOperationManger(op.GetOpName(), Phrase.PendingStatus, submitURL, version,
                    operationManagerTransID, supTransID, null, dataflow);
            }
        }
        catch(Exception e)
        {
            throw new RemoteException(Phrase.InternalError, e);
        }
    }

    /**
     * Returns the text of the first node matching xPath, or "" when the node, the path or the
     * match is missing.
     */
    private String getElementValue(org.dom4j.Node node, String xPath)
    {
        String value = "";
        if(node == null || xPath == null)
        {
            return value;
        }
        org.dom4j.Node attNode = node.selectSingleNode(xPath);
        if(attNode != null)
        {
            value = attNode.getText();
        }
        return value;
    }

    private String getAttributeValue(org.dom4j.Node node, String xPath)
    {
        String value = "";
        if(node == null || xPath == null)
        {
            return value;
        }
        org.dom4j.Node attNode = node.selectSingleNode(xPath);
        if(attNode != null)
        {
            Attribute att = (Attribute) attNode;
            value = att.getValue();
        }
        return value;
    }

    /**
     * @return Returns the name.
     */
    public String getAliasName()
    {
        return super.getAliasName();
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setAliasName(String name)
    {
        super.setAliasName(name);
    }

}

/*
 * Stores the flow's current payload as documents in the node's file cabin under the operation's
 * transaction ID. Execute reads the "source" and optional "filename" parameters and turns the
 * source value into ClsNodeDocument entries according to its runtime type. It then uploads them
 * with either UploadDocuments or UploadHugeDocumentsWithoutDelete. The result goes into the
 * inherited output parameter: the transaction ID on success, Phrase.FailedStatus when the upload
 * reports false, and null when there is nothing to save. The log and inputs are set on the base
 * component before any lookup or logging takes place.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.DB.DBManager;
import Node.DB.Interfaces.INodeFileCabin;
import Node.Phrase;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.basecomponent.typelib.data.DataSet;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A data-flow action component whose single entry point is Execute, working through the log,
 * inputs and output parameter held by BaseComponent.
 */
public class SaveToNode
extends BaseComponent
implements IActionComponent {
    public SaveToNode() throws Exception {
    }

    /**
     * Returns the shared output parameter even when the upload fails; only exceptions leave
     * abnormally, after WriteFault records them and the catch rethrows them.
     */
    public IActionParameter Execute(ArrayList input, IActionOperationLog opLog) throws Exception {
        boolean ret = false;
        this.setActionOperationLog(opLog);
        this.setInputParameter(input);
        try {
            IActionParameter source = this.GetActionParameter(input, "source");
            IActionParameter filename = this.GetActionParameter(input, "filename");
            // Only logs when a setting is missing; execution continues, except without a source.
            if (source == null || filename == null) {
                this.WriteLog("Can't find the proper setting for SaveToNode!");
            }
            if (source == null) {
                throw new Exception("Can't find the proper setting for SaveToNode!");
            }
            // A source whose raw value is null or only whitespace ends the step without any
            // upload: the output value is cleared, and the closing log line depends on whether
            // this is the last component of the flow.
            if (source.getParameterValue() == null || new StringBuffer().append(source.getParameterValue()).toString().trim().length() == 0) {
                this.WriteLog("Can't find the input source. There is no file will be saved.");
                if (opLog.isLastComponent()) {
                    this.WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
                } else {
                    this.WriteLog("The SaveToNode process is done. ");
                }
                this.getOutputParameter().setParameterValue(null);
            } else {
                // If GetValue yields null here, the final else branch clears the output and logs
                // that there is no input file.
                Object obj = this.GetValue(source);
                String name = this.GetName(source);
                // A missing filename value is taken as empty, so the source name is kept.
                String sFileName = this.GetValue(filename) == null ? "" : new StringBuffer().append(this.GetValue(filename)).toString();
                boolean isBigFile = false;
                INodeFileCabin docDB = DBManager.GetNodeFileCabin(Phrase.AdministrationLoggerName);
                ClsNodeDocument[] docs = null;
                if (obj != null) {
                    // A non-empty filename only renames byte[], DataSet and String payloads;
                    // document arrays keep their own names and path lists use the path tails.
                    if (!sFileName.equalsIgnoreCase("")) {
                        name = sFileName;
                    }
                    // Maps document name to content bytes; Hashtable rejects null keys and values,
                    // so a document with a null name or content throws NullPointerException, which
                    // the catch rethrows.
                    Hashtable<String, byte[]> ht = new Hashtable<String, byte[]>();
                    if (obj instanceof ClsNodeDocument[]) {
                        for (int i = 0; i < ((ClsNodeDocument[])obj).length; ++i) {
                            ClsNodeDocument doc = ((ClsNodeDocument[])obj)[i];
                            ht.put(doc.getName(), doc.getContent());
                        }
                    } else if (obj instanceof DataSet) {
                        // A DataSet is stored as its XML text, encoded with the platform default
                        // charset.
                        ht.put(name, ((DataSet)obj).GetXml().getBytes());
                    } else {
                        if (obj instanceof byte[]) {
                            ht.put(name, (byte[])obj);
                        } else if (obj instanceof ArrayList) {
                            // A list of file paths: each path is stored as the document content
                            ArrayList filePathList = (ArrayList)obj;
                            if (filePathList != null && filePathList.size() > 0) {
                                docs = new ClsNodeDocument[filePathList.size()];
                                String fileName = null;
                                // For example, "/data/out/result.xml" gives name "result.xml" and
                                // type "xml", and a bare "result.xml" is used unchanged; a name
                                // without a dot gets the whole name as its type, since lastIndexOf
                                // returns -1.
                                for (int i = 0; i < filePathList.size(); ++i) {
                                    docs[i] = new ClsNodeDocument();
                                    if (((String)filePathList.get(i)).indexOf("/") != -1) {
                                        fileName = ((String)filePathList.get(i)).substring(((String)filePathList.get(i)).lastIndexOf("/") + 1);
                                        docs[i].setName(fileName);
                                        docs[i].setType(fileName.substring(fileName.lastIndexOf(".") + 1));
                                        docs[i].setContent(((String)filePathList.get(i)).getBytes());
                                    } else {
                                        fileName = (String)filePathList.get(i);
                                        docs[i].setName(fileName);
                                        docs[i].setType(fileName.substring(fileName.lastIndexOf(".") + 1));
                                        docs[i].setContent(((String)filePathList.get(i)).getBytes());
                                    }
                                }
                                // The whole path list goes up in one call; an empty list skips the
                                // upload, leaving ret false so the step reports failure.
                                ret = docDB.UploadHugeDocumentsWithoutDelete(docs, opLog.getTransactionID(), Phrase.UPLOADED, opLog.getOperationName(), opLog.getRequestedIP(), opLog.getSecureToken(), Utility.GetNowDate(), Utility.GetNowTimeStamp(), opLog.getUserName());
                            }
                        } else {
                            // Any other type is cast to String, so a different object throws
                            // ClassCastException; a String payload is marked for the huge-document
                            // upload.
                            ht.put(name, ((String)obj).getBytes());
                            isBigFile = true;
                        }
                    }
                    if (ht == null) {
                        return this.getOutputParameter();
                    }
                    // Exactly one entry reaches this loop, since only the byte[], DataSet and
                    // String branches pass this test and each adds one key; docs therefore has
                    // length one and the upload below runs once.
                    if (ht.size() > 0 && !(obj instanceof ClsNodeDocument[]) && !(obj instanceof ArrayList)) {
                        docs = new ClsNodeDocument[ht.size()];
                        int i = 0;
                        for (String key : ht.keySet()) {
                            docs[i] = new ClsNodeDocument();
                            docs[i].setName(key);
                            docs[i].setType(key.substring(key.lastIndexOf(".") + 1));
                            docs[i].setContent(ht.get(key));
                            // A name ending in Phrase.DECOMPRESSOR loses "_" plus that suffix, and
                            // then, if it starts with Phrase.UNZIP, everything up to and including
                            // its first "_". The key must contain "_" directly before the suffix;
                            // otherwise indexOf gives -1 and substring throws.
                            if (key != null && key.endsWith(Phrase.DECOMPRESSOR)) {
                                key = key.substring(0, key.indexOf(new StringBuffer("_").append(Phrase.DECOMPRESSOR).toString()));
                                if (key.startsWith(Phrase.UNZIP)) {
                                    key = key.substring(key.indexOf("_") + 1);
                                }
                                docs[i].setName(key);
                                docs[i].setType(key.substring(key.lastIndexOf(".") + 1));
                                ret = docDB.UploadHugeDocumentsWithoutDelete(docs, opLog.getTransactionID(), Phrase.UPLOADED, opLog.getOperationName(), opLog.getRequestedIP(), opLog.getSecureToken(), Utility.GetNowDate(), Utility.GetNowTimeStamp(), opLog.getUserName());
                            } else if (key != null && isBigFile) {
                                docs[i].setName(key);
                                docs[i].setType(key.substring(key.lastIndexOf(".") + 1));
                                ret = docDB.UploadHugeDocumentsWithoutDelete(docs, opLog.getTransactionID(), Phrase.UPLOADED, opLog.getOperationName(), opLog.getRequestedIP(), opLog.getSecureToken(), Utility.GetNowDate(), Utility.GetNowTimeStamp(), opLog.getUserName());
                            } else {
                                ret = docDB.UploadDocuments(docs, opLog.getTransactionID(), Phrase.UPLOADED, opLog.getOperationName(), opLog.getRequestedIP(), opLog.getSecureToken(), Utility.GetNowDate(), Utility.GetNowTimeStamp(), opLog.getUserName());
                            }
                            ++i;
                        }
                    } else {
                        // Reached only for document arrays and path lists, because every other
                        // type adds one entry; the path list was already uploaded above, so only a
                        // document array is uploaded here.
                        if (obj instanceof ClsNodeDocument[]) {
                            ret = docDB.UploadDocuments((ClsNodeDocument[])obj, opLog.getTransactionID(), Phrase.UPLOADED, opLog.getOperationName(), opLog.getRequestedIP(), opLog.getSecureToken(), Utility.GetNowDate(), Utility.GetNowTimeStamp(), opLog.getUserName());
                        }
                    }
                    // ret is false when no upload ran, as with an empty path list, or when the
                    // cabin call returned false.
                    if (ret) {
                        if (opLog.isLastComponent()) {
                            this.WriteLog(new StringBuffer("The File Tansaction ID is: ").append(opLog.getTransactionID()).append(" . The transaction has completed,no further action will be taken on the request/submission.").toString(), Phrase.CompleteStatus, opLog.isLastComponent());
                        } else {
                            this.WriteLog(new StringBuffer("The SaveToNode process is done. The File Tansaction ID is: ").append(opLog.getTransactionID()).toString());
                        }
                        // The transaction ID is handed on as the output value.
                        this.getOutputParameter().setParameterValue(opLog.getTransactionID());
                    } else {
                        this.WriteFault("Fail to run SaveToNode process.", "");
                        this.getOutputParameter().setParameterValue(Phrase.FailedStatus);
                    }
                } else {
                    this.getOutputParameter().setParameterValue(null);
                    this.WriteLog("There is no input file.");
                }
            }
            return this.getOutputParameter();
        }
        catch (Exception ex) {
            this.WriteFault("There is a problem in SaveToNode process.", ex);
            throw ex;
        }
    }
}

/*
 * Applies an XSLT stylesheet to the "source" payload and passes the result on, naming it from its
 * content. The source value is turned into text, and the stylesheet named by "xsltFullName" is
 * loaded through GetFileContent. XmlTransform.Transform then produces the output value. A missing
 * setting or a failure while loading or transforming is logged with WriteFault and rethrown.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.node.xml.XmlTransform;

import java.util.ArrayList;

public class XmlTransformer
extends BaseComponent
implements IActionComponent {
    public XmlTransformer() throws Exception {
    }

    public IActionParameter Execute(ArrayList input, IActionOperationLog opLog) throws Exception {
        this.setActionOperationLog(opLog);
        this.setInputParameter(input);
        try {
            IActionParameter source = this.GetActionParameter(input, "source");
            IActionParameter xslt = this.GetActionParameter(input, "xsltFullName");
            if (source == null || xslt == null) {
                throw new Exception("Can't find the proper setting for XmlTransformer!");
            }
            String src = "";
            Object obj = this.GetValue(source);
            String fname = this.GetName(source);
            // Only the first document of an array is transformed, and its name replaces the
            // parameter name; an empty array throws ArrayIndexOutOfBoundsException.
            if (obj instanceof ClsNodeDocument[]) {
                ClsNodeDocument doc = ((ClsNodeDocument[])obj)[0];
                fname = doc.getName();
                src = new String(doc.getContent());
            } else if (obj instanceof byte[]) {
                src = new String((byte[])obj);
            } else {
                // Other values use their string form, so a null value becomes the text "null".
                src = new StringBuffer().append(obj).toString();
            }
            String xsltcontent = this.GetFileContent(new StringBuffer().append(this.GetValue(xslt)).toString(), Phrase.CONFIG_TYPE_XSLT);
            XmlTransform trans = new XmlTransform();
            String content = trans.Transform(src, xsltcontent);
            this.getOutputParameter().setParameterValue(content);
            // Only the name check uses the lower-cased copy; the output value keeps the original
            // case.
            content = content.toLowerCase();
            // "<html" is tested first: output "<?xml version="1.0"?><html>…" with name "report" is
            // named "report.html", and with neither marker the name stays "report".
            if (content.indexOf("<html") != -1) {
                this.getOutputParameter().setParameterName(new StringBuffer(String.valueOf(fname)).append(".html").toString());
            } else if (content.indexOf("<?xml") != -1) {
                this.getOutputParameter().setParameterName(new StringBuffer(String.valueOf(fname)).append(".xml").toString());
            } else {
                this.getOutputParameter().setParameterName(fname);
            }
            if (opLog.isLastComponent()) {
                this.WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
            } else {
                this.WriteLog("The XmlTransformer process is done.");
            }
            return this.getOutputParameter();
        }
        catch (Exception ex) {
            this.WriteFault("There is a problem in XmlTransformer process.", ex);
            throw ex;
        }
    }
}

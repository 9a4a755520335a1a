/*
 * Calls a database stored procedure named by "spName" on the adapter chosen by "dataSource",
 * passing every other input as a procedure parameter. Execute builds a ParameterCollection from
 * the inputs in list order, runs CallProceduerNonQuery, and copies an output parameter from the
 * returned collection onto the component's output. Errors are recorded with WriteFault and
 * rethrown.
 */
package DataFlow.PlugIn.Common;

import DataFlow.Component.Interface.ActionParameterDirection;
import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionOperationLog;
import DataFlow.Component.Interface.IActionParameter;

import Node.Phrase;

import com.enfotech.basecomponent.db.IDBAdapter;
import com.enfotech.basecomponent.typelib.data.Parameter;
import com.enfotech.basecomponent.typelib.data.ParameterCollection;

import java.util.ArrayList;
import java.util.Iterator;

public class StoredProcedure
extends BaseComponent
implements IActionComponent {
    public StoredProcedure() throws Exception {
    }

    public IActionParameter Execute(ArrayList input, IActionOperationLog opLog) throws Exception {
        this.setActionOperationLog(opLog);
        this.setInputParameter(input);
        try {
            IActionParameter spName = this.GetActionParameter(input, "spName");
            IActionParameter dataSource = this.GetActionParameter(input, "dataSource");
            IActionParameter commandtimeout = this.GetActionParameter(input, "commandtimeout");
            String dbStr = (String)this.GetValue(dataSource);
            IDBAdapter db = null;
            // An "Oracle:" or "SqlServer:" prefix is removed before the adapter lookup, so
            // "Oracle:nodeDb" becomes "nodeDb"; any other string, with or without a colon, is
            // passed unchanged.
            if (!dbStr.startsWith("Oracle:") && !dbStr.startsWith("SqlServer:")) {
                db = this.GetDBAdapter(dbStr);
            } else {
                db = this.GetDBAdapter(dbStr.substring(dbStr.indexOf(":") + 1));
            }
            ParameterCollection paraCollect = new ParameterCollection();
            if (spName == null || dataSource == null) {
                throw new Exception("Can't find the proper setting for StoredProcedure!");
            }
            if (new StringBuffer().append(this.GetValue(spName)).toString().equals("")) {
                throw new Exception("The stored procedure name is empty! Please add store procedure name. ");
            }
            Iterator it = input.iterator();
            while (it.hasNext()) {
                IActionParameter p = (IActionParameter)it.next();
                // The three control parameters are matched by reference and never sent to the
                // procedure.
                if (p == spName || p == dataSource || p == commandtimeout) continue;
                String name = this.GetName(p);
                // A null value appends as the text "null", so it ends up as a SQL null below, just
                // like an explicit "null".
                String val = new StringBuffer().append(this.GetValue(p)).toString().trim();
                // Values starting with "output" declare an output parameter
                if (val != null && val.toLowerCase().startsWith("output")) {
                    // Matching is case-insensitive on the start, so "OUTPUT" or "output varchar"
                    // also qualify; such a parameter is declared with a fixed Size of 4000 and no
                    // input value.
                    int size = 4000;
                    Parameter outPar = new Parameter();
                    outPar.ParameterName = name;
                    outPar.Size = size;
                    outPar.Direction = ActionParameterDirection.Output;
                    paraCollect.Add(outPar);
                    continue;
                }
                if (val != null && val.equalsIgnoreCase("null")) {
                    val = null;
                }
                // Any other value is sent as a string under the name GetName returns, in
                // input-list order.
                paraCollect.Add(new Parameter(name, val));
            }
            ParameterCollection retParams = db.CallProceduerNonQuery(new StringBuffer().append(this.GetValue(spName)).toString(), paraCollect);
            // With no output parameters returned, the output parameter keeps the name and value it
            // already had.
            if (retParams != null && retParams.Count() > 0) {
                for (int j = 0; j < retParams.Count(); ++j) {
                    // Only output parameters are copied; with several outputs the last one
                    // wins.
                    if (retParams.Item(j).Direction != ActionParameterDirection.Output) continue;
                    this.getOutputParameter().setParameterName(retParams.Item(j).ParameterName);
                    this.getOutputParameter().setParameterValue(retParams.Item(j).Value);
                    this.getOutputParameter().setDirection(ActionParameterDirection.Output);
                }
            }
            if (opLog.isLastComponent()) {
                this.WriteLog("The transaction has completed,no further action will be taken on the request/submission.", Phrase.CompleteStatus, opLog.isLastComponent());
            } else {
                this.WriteLog("The calling Node Store Procedure process is done.");
            }
            return this.getOutputParameter();
        }
        catch (Exception ex) {
            this.WriteFault("There is a problem in calling stored procedure.", ex);
            throw ex;
        }
    }
}

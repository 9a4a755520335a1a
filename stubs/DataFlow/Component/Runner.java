// Stand-in for the node's data-flow engine, doing its part and no more:
//   <class> name=value ... [-- <class> name=value ...]
// runs the components in order, each with its parameters in the given order; the value @ is the
// previous component's output parameter. One operation log serves the run: a new transaction ID,
// operation log ID 1, operation ID -Doperation.id (default 1), user -Dnode.user and, as the
// credential, -Dnode.password encrypted with Phrase.CryptKey. Each output is printed.
package DataFlow.Component;

import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionParameter;

import Node.API.ActionParameter;
import Node.Phrase;
import Node.Utils.Utility;
import Node.WebServices.Document.ClsNodeDocument;

import com.enfotech.basecomponent.utility.security.Cryptography;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Runner
{
	public static void main(String[] args) throws Exception
	{
		ArrayList<List<String>> components = new ArrayList<List<String>>();
		int start = 0;
		for (int i = 0; i <= args.length; i++)
		{
			if (i == args.length || args[i].equals("--"))
			{
				components.add(Arrays.asList(args).subList(start, i));
				start = i + 1;
			}
		}
		String operationID = System.getProperty("operation.id", "1");
		String password = System.getProperty("node.password");
		ActionOperationLog opLog = new ActionOperationLog("1", "_" + UUID.randomUUID(), operationID,
				Utility.GetSetting("operation." + operationID + ".name"), System.getProperty("node.user"),
				password == null ? null : new Cryptography().Encrypting(password, Phrase.CryptKey),
				InetAddress.getLoopbackAddress().getHostAddress(), null);
		IActionParameter previous = null;
		for (int c = 0; c < components.size(); c++)
		{
			List<String> spec = components.get(c);
			IActionComponent component = (IActionComponent)Class.forName(spec.get(0)).getDeclaredConstructor().newInstance();
			component.setAliasName(component.getClass().getSimpleName());
			ArrayList input = new ArrayList();
			for (String pair : spec.subList(1, spec.size()))
			{
				ActionParameter p = new ActionParameter();
				p.setParameterName(pair.substring(0, pair.indexOf('=')));
				String value = pair.substring(pair.indexOf('=') + 1);
				p.setParameterType(value.equals("@") ? "System.Object" : "System.String");
				p.setParameterValue(value.equals("@") ? previous : value);
				input.add(p);
			}
			opLog.setLastComponent(c == components.size() - 1);
			try
			{
				previous = component.Execute(input, opLog);
			}
			catch (Exception e)
			{
				System.err.println(component.getAliasName() + " failed: " + e);
				System.exit(1);
			}
			System.out.println(component.getAliasName() + " output: " + (previous == null ? "none" : Describe(previous)));
		}
	}

	private static String Describe(Object value)
	{
		StringBuffer text = new StringBuffer();
		if (value instanceof IActionParameter)
		{
			IActionParameter p = (IActionParameter)value;
			text.append(p.getParameterName()).append(" = ").append(Describe(p.getParameterValue()));
		}
		else if (value instanceof byte[])
		{
			text.append(((byte[])value).length).append(" bytes");
		}
		else if (value instanceof ClsNodeDocument[])
		{
			for (ClsNodeDocument doc : (ClsNodeDocument[])value)
			{
				text.append("\n  ").append(doc.getName()).append(" (").append(doc.getType()).append(", ")
						.append(doc.getContent() == null ? 0 : doc.getContent().length).append(" bytes)");
			}
		}
		else if (value instanceof List)
		{
			for (Object item : (List)value)
			{
				text.append("\n  ").append(Describe(item));
			}
		}
		else
		{
			text.append(value);
		}
		return text.toString();
	}
}

// Stand-in for the node's Node.Configuration.JNDI.JNDIResources: the node's data sources, from the
// datasource.<name>.url|user|password settings (HSQLDB here, in place of Oracle and SQL Server).
package Node.Configuration.JNDI;

import Node.Utils.Utility;

import com.enfotech.basecomponent.db.IDBAdapter;
import com.enfotech.basecomponent.db.JDBCDataAdapter;

public class JNDIResources
{
	public static IDBAdapter GetDB(String name) throws Exception
	{
		String url = Utility.GetSetting("datasource." + name + ".url");
		if (url == null)
		{
			throw new Exception("There is no data source named '" + name + "'.");
		}
		return new JDBCDataAdapter(url, Utility.GetSetting("datasource." + name + ".user"), Utility.GetSetting("datasource." + name + ".password"));
	}

	public static IDBAdapter GetDirectDB(String url)
	{
		return new JDBCDataAdapter(url, null, null);
	}
}

// Stand-in for the node database's configuration store: the files config/<type>/<name>.
package Node.DB;

import Node.DB.Interfaces.Configuration.IConfigurationMgr;
import Node.Utils.Utility;

public class ConfigurationMgr implements IConfigurationMgr
{
	/**
	 * @return the text of config/<type>/<name> in the node home, "" when there is none
	 */
	public String GetConfig(String name, String type)
	{
		byte[] content = Utility.readFile(Utility.GetTempFilePath() + "/config/" + type + "/" + name);
		return content == null ? "" : new String(content);
	}
}

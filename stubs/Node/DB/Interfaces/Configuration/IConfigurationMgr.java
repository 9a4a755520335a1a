// Stand-in for the node database's store of configuration files.
package Node.DB.Interfaces.Configuration;

public interface IConfigurationMgr
{
	String GetConfig(String name, String type);
}

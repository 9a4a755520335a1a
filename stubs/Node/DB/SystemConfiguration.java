// Stand-in for the node database's system settings: the email.* keys of node.properties.
package Node.DB;

import Node.DB.Interfaces.Configuration.ISystemConfiguration;
import Node.Utils.Utility;

public class SystemConfiguration implements ISystemConfiguration
{
	public String GetEmailServerHost()
	{
		return Utility.GetSetting("email.host");
	}

	public String GetEmailServerPort()
	{
		return Utility.GetSetting("email.port");
	}

	public String GetUserEmailUID()
	{
		return Utility.GetSetting("email.user");
	}

	public String GetUserEmailPWD()
	{
		return Utility.GetSetting("email.password");
	}

	public String GetUserEmailSenderEmail()
	{
		return Utility.GetSetting("email.sender");
	}
}

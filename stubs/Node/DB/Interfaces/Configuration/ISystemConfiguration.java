// Stand-in for the node database's system settings (the e-mail server).
package Node.DB.Interfaces.Configuration;

public interface ISystemConfiguration
{
	String GetEmailServerHost();

	String GetEmailServerPort();

	String GetUserEmailUID();

	String GetUserEmailPWD();

	String GetUserEmailSenderEmail();
}

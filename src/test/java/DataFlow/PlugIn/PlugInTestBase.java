/*
 * Gives each plug-in test a fresh node. setUpNode points node.home at the temporary folder and
 * writes node.properties with the main data source, operation 1 and the partner credentials. It
 * also builds the operation log for transaction TX1 and hooks an appender into the root logger.
 * Tests then add settings, files and tables with settings, write and sql, and call run, which
 * names the component after its class and passes it the parameters built by params. The appender
 * copies each logged message into log until tearDownNode removes it.
 */
package DataFlow.PlugIn;

import DataFlow.Component.ActionOperationLog;
import DataFlow.Component.Interface.IActionComponent;
import DataFlow.Component.Interface.IActionParameter;

import Node.API.ActionParameter;
import Node.Phrase;

import com.enfotech.basecomponent.utility.security.Cryptography;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A node home in a temporary folder, the plug-ins' parameters and operation log as the Runner
 * makes them, an in-memory HSQLDB data source "main", and the log lines written meanwhile.
 */
public abstract class PlugInTestBase
{
	/**
	 * A new folder for each test, deleted afterwards by the rule.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File home;
	protected String dbUrl;
	protected ActionOperationLog opLog;
	/**
	 * Collects "loggerName message" lines. JUnit makes a new instance per test, so each test
	 * starts with an empty buffer.
	 */
	protected StringBuffer log = new StringBuffer();

	private AppenderSkeleton appender = new AppenderSkeleton()
	{
		protected void append(LoggingEvent event)
		{
			// Only the logger name and the rendered message are kept, without level or time, so
			// tests can match exact text.
			log.append(event.getLoggerName()).append(" ").append(event.getRenderedMessage()).append("\n");
		}

		public void close()
		{
		}

		public boolean requiresLayout()
		{
			return false;
		}
	};

	@Before
	public void setUpNode() throws Exception
	{
		home = folder.getRoot();
		System.setProperty("node.home", home.getPath());
		// A random database name keeps each test's in-memory database apart. HSQLDB's Oracle
		// syntax mode is switched on for the tests' SQL.
		dbUrl = "jdbc:hsqldb:mem:" + UUID.randomUUID() + ";sql.syntax_ora=true";
		settings("datasource.main.url=" + dbUrl, "datasource.main.user=SA", "datasource.main.password=",
				"operation.1.name=FacilitySubmit", "operation.1.domain=FACILITY", "partner.user=partner", "partner.password=secret");
		// The user's password is passed encrypted with Phrase.CryptKey.
		opLog = new ActionOperationLog("1", "TX1", "1", "FacilitySubmit", "partner",
				new Cryptography().Encrypting("secret", Phrase.CryptKey), "127.0.0.1", null);
		opLog.setLastComponent(true);
		Logger.getRootLogger().addAppender(appender);
	}

	@After
	public void tearDownNode()
	{
		Logger.getRootLogger().removeAppender(appender);
	}

	/**
	 * Appends to node.properties, so the settings from setUpNode stay and each call adds lines
	 * after them.
	 */
	protected void settings(String... lines) throws Exception
	{
		File file = new File(home, "node.properties");
		String old = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
		write("node.properties", old + String.join("\n", lines) + "\n");
	}

	protected File write(String path, String content) throws Exception
	{
		File file = new File(home, path);
		// Parent folders are made first so nested paths such as config/xslt/t.xsl can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	protected String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	protected void sql(String... statements) throws Exception
	{
		try (Connection conn = DriverManager.getConnection(dbUrl, "SA", ""); Statement stmt = conn.createStatement())
		{
			for (String s : statements)
			{
				// Statements run in the given order on one connection. A failing statement throws,
				// and the rest are not run.
				stmt.execute(s);
			}
		}
	}

	/**
	 * @param nameValues parameter names and values, in turn
	 */
	protected static ArrayList params(Object... nameValues)
	{
		ArrayList input = new ArrayList();
		// Expects an even count; an odd count throws ArrayIndexOutOfBoundsException when reading
		// the last value. Every parameter is typed System.String, whatever its value.
		for (int i = 0; i < nameValues.length; i += 2)
		{
			ActionParameter p = new ActionParameter();
			p.setParameterName((String)nameValues[i]);
			p.setParameterType("System.String");
			p.setParameterValue(nameValues[i + 1]);
			input.add(p);
		}
		return input;
	}

	protected IActionParameter run(IActionComponent component, Object... nameValues) throws Exception
	{
		// The alias is the simple class name, which is how components appear in log lines such as
		// "Completed: Encryptor:".
		component.setAliasName(component.getClass().getSimpleName());
		return component.Execute(params(nameValues), opLog);
	}
}

package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.session.IEssbase;
import com.brinera.odi.essbase.i18n.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

/**
 * This class has methods to connect and disconnect to essbase server, get
 * essbase application object and execute maxl scripts.
 */
public class EssbaseConnection {
	/**
	 * Passed to signOn as the provider argument for every connection.
	 */
	private static String s_provider = "Embedded";

	private String server;

	private int port = 1423;

	private String applicationName;

	private String databaseName;

	private String user;

	private String password;

	private IEssbase ess = null;

	private IEssOlapServer olapSvr = null;

	public EssbaseConnection(String server, int port, String user, String password) {
		this.server = server;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * This method connects to essbase olap server.
	 */
	public void connect() throws EssException {
		ess = IEssbase.Home.create("11.1.1");
		// The server is addressed as "host:port", e.g. server "h1" with port 1423 gives "h1:1423".
		olapSvr = ess.signOn(user, password, false, null, s_provider).getOlapServer(server + ":" + port);
		olapSvr.connect();
	}

	/**
	 * This method disconnects from essbase olap server.
	 */
	public void disconnect() {
		// Each teardown step has its own try, so a failure while disconnecting still lets sign-off
		// run; errors are printed, never thrown.
		try {
			if (olapSvr != null) {
				if (olapSvr.isConnected()) {
					olapSvr.disconnect();
				}
			}
		} catch (EssException err) {
			System.err.println("Error: " + err.getMessage());
		}

		try {
			if (ess != null) {
				if (ess.isSignedOn()) {
					ess.signOff();
				}
			}
		} catch (EssException err) {
			System.err.println("Error: " + err.getMessage());
		}

	}

	/**
	 * This method returns Essbase Server Version;
	 */
	public String getEssbaseServerVersion() throws EssException {
		return olapSvr.getOlapServerVersion();
	}

	/**
	 * this method returns essbase server's application object.
	 * 
	 * @param applicationName
	 *            -- Application name on server.
	 * @param cubeName
	 *            -- Database name in application on server.
	 * @return EssbaseApplication Object
	 * @throws EssException
	 */
	public EssbaseApplication getEssbaseApplication(String applicationName, String cubeName)
			throws EssException {
		return new EssbaseApplication(olapSvr.getApplication(applicationName).getCube(cubeName));
	}

	/**
	 * This method executes maxl script through an external MaxL process.
	 * 
	 * @param maxlFile
	 * @return String containing maxl output.
	 * @throws EssException
	 */
	public String executeMaxl(String maxlFile) throws EssException {

		String maxlOutput = "";
		try {

			// A null or blank file name returns an empty string without starting any process.
			if (maxlFile == null || maxlFile.trim().equals("")) {
				return maxlOutput;
			}

			if (new File(maxlFile).exists() == false)
				throw new EssException(MessageFormat.format(Messages.getMessage("MAXL_FILE_NOT_FOUND"), new String[] { maxlFile }));

			// The order must match placeholders {0} to {4} of MAXL_COMMAND_FORMAT. The port is
			// turned into a string first, so MessageFormat does not apply number grouping (1423
			// would become "1,423"). The format is split at blanks before it is filled, so each
			// value, the script file too, stays one argument of the command.
			String arrMaxlParams[] = { server, "" + port, user, password, maxlFile };
			String maxlCmdFmt = Messages.getMessage("MAXL_COMMAND_FORMAT");
			String maxlCmd[] = maxlCmdFmt.split(" ");
			for (int i = 0; i < maxlCmd.length; i++)
				maxlCmd[i] = MessageFormat.format(maxlCmd[i], arrMaxlParams);

			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(maxlCmd);
			// The password goes to the shell's standard input, not its command line, where other
			// users could read it in the process list.
			Writer passwordWriter = new OutputStreamWriter(process.getOutputStream());
			passwordWriter.write(password + "\n");
			passwordWriter.close();

			// Both streams are read on their own threads so the child cannot stall on a full pipe
			// while waitFor blocks.
			StreamGobbler errGobbler = new StreamGobbler(process.getErrorStream());
			StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream());

			errGobbler.start();
			outputGobbler.start();

			// A non-zero exit code or any non-blank error output counts as failure.
			int exitVal = process.waitFor();
			errGobbler.join();
			outputGobbler.join();
			if (exitVal != 0 || errGobbler.getStreamData().trim().length() != 0)
				throw new EssException(MessageFormat.format(Messages.getMessage("ERROR_IN_MAXL_EXECUTION"),
						new String[] { errGobbler.getStreamData() }));
			else
				maxlOutput = outputGobbler.getStreamData();
		} catch (Exception e) {
			// Every exception, including the EssExceptions thrown above, is rethrown as a new
			// EssException carrying only its localized message.
			throw new EssException(e.getLocalizedMessage());
		}

		return maxlOutput;
	}

	/**
	 * Reads a stream to its end and joins the lines with no line separators.
	 */
	private class StreamGobbler extends Thread {
		BufferedReader br;

		StringBuffer sb = new StringBuffer();

		public StreamGobbler(InputStream is) throws IOException {
			this.br = new BufferedReader(new InputStreamReader(is));
		}

		public void run() {
			try {
				String cl = br.readLine();
				while (cl != null) {
					sb.append(cl);
					cl = br.readLine();
				}
			} catch (Exception e) {
			}
		}

		public String getStreamData() {
			return sb.toString();
		}
	}
}

package com.brinera.odi.example.hfm;

import com.brinera.odi.example.OdiHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the end-to-end HFM tests: a copy of the stand-in's sample application as
 * hfm.standin.home, an H2 database, and the host's option map for the sample.
 */
public abstract class HFMTestSupport {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File home;
	protected Connection db;

	@Before
	public void setUpServer() throws Exception {
		home = tmp.newFolder("hfm-home");
		final Path sample = Paths.get(System.getProperty("hfm.standin.sample"));
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = home.toPath().resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		System.setProperty("hfm.standin.home", home.getAbsolutePath());
		db = DriverManager.getConnection("jdbc:h2:mem:");
	}

	@After
	public void closeDb() throws SQLException {
		db.close();
	}

	/** The options of a step, typed as the host types them, with the sample's connection keys. */
	protected Map options(String... keyValues) {
		String[] args = new String[keyValues.length + 4];
		args[0] = "SERVER=SampleCluster";
		args[1] = "APPLICATION_NAME=SampleApp";
		args[2] = "USER=admin";
		args[3] = "PASSWORD=password";
		System.arraycopy(keyValues, 0, args, 4, keyValues.length);
		Map options = OdiHost.parseOptions(args, 0);
		options.put("$SOURCE_CONNECTION", db);
		return options;
	}

	/** Runs a step as the host does and returns what it reports. */
	protected String run(String step, String... keyValues) throws Exception {
		return OdiHost.run(step, options(keyValues), db);
	}

	protected void sql(String... statements) throws SQLException {
		try (Statement st = db.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** The rows of a query, each as its values joined by '|'. */
	protected List<String> rows(String query) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(query)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= n; i++) {
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The lines of a file of the application folder, e.g. "data" or "Entity.members". */
	protected List<String> appFile(String name) throws IOException {
		return Files.readAllLines(new File(home, "SampleCluster/SampleApp/" + name).toPath());
	}
}

package com.brinera.odi.example;

import com.brinera.odi.common.ODIModelImporter;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.connection.HypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppConnection;
import com.brinera.odi.connection.IHypAppReader;
import com.brinera.odi.connection.IHypAppWriter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: runs one adapter step against a JDBC database the way the ETL host calls the
 * HFM adapter, and prints what the adapter returns.
 * <p>
 * Usage: OdiHost reverse|load|extract &lt;jdbc-url&gt; KEY=VALUE...
 * <br>The same map carries the connection keys (SERVER, APPLICATION_NAME, USER, PASSWORD) and the
 * step's options. Values are typed as the host types them: true/false as Boolean, digits as
 * Integer (but the *_FILTER options, which are text), $BATCH_UPDATE_SIZE as Long. The JDBC
 * connection is put under $SOURCE_CONNECTION.
 * reverse writes into SNP_REV_TABLE and SNP_REV_COL of the same database under the model id
 * MODEL_ID (default 1); without CREATE_HFMDATA_MULTIPLEPERIODS it reverses with no RKM options.
 */
public class OdiHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: OdiHost reverse|load|extract <jdbc-url> KEY=VALUE...");
			System.exit(2);
		}
		Connection connection = DriverManager.getConnection(args[1]);
		try {
			Map options = parseOptions(args, 2);
			options.put("$SOURCE_CONNECTION", connection);
			System.out.println(run(args[0], options, connection));
		} finally {
			connection.close();
		}
	}

	/**
	 * Types KEY=VALUE arguments from index first on as the host does.
	 */
	public static Map parseOptions(String[] args, int first) {
		Map options = new HashMap();
		for (int i = first; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			String key = args[i].substring(0, eq);
			String value = args[i].substring(eq + 1);
			if (value.equals("true") || value.equals("false")) {
				options.put(key, Boolean.valueOf(value));
			} else if (key.equals("$BATCH_UPDATE_SIZE")) {
				options.put(key, Long.valueOf(value));
			} else if (value.matches("-?\\d+") && !key.endsWith("_FILTER")) {
				options.put(key, Integer.valueOf(value));
			} else {
				options.put(key, value);
			}
		}
		return options;
	}

	/**
	 * Runs one step; returns what the host reports of it.
	 */
	public static String run(String step, Map options, Connection connection) throws Exception {
		int appType = HypAppConnectionFactory.APP_HFM;
		if (step.equals("reverse")) {
			Object modelId = options.remove("MODEL_ID");
			IHypAppConnection appConnection = HypAppConnectionFactory.getAppConnection(appType, options);
			int model = modelId == null ? 1 : ((Integer) modelId).intValue();
			ODIModelImporter importer = options.containsKey("CREATE_HFMDATA_MULTIPLEPERIODS")
					? new ODIModelImporter(model, appConnection, connection, options)
					: new ODIModelImporter(model, appConnection, connection);
			importer.importModels();
			return "Reversed into model " + model;
		}
		ODIStatistics stats;
		if (step.equals("load")) {
			IHypAppWriter writer = HypAppConnectionFactory.getAppWriter(appType, options);
			writer.beginLoad(options);
			try {
				// The writer runs $SOURCEQUERY itself on $SOURCE_CONNECTION.
				stats = writer.loadData(null);
			} finally {
				writer.endLoad();
			}
		} else if (step.equals("extract")) {
			IHypAppReader reader = HypAppConnectionFactory.getAppReader(appType, options);
			reader.beginExtract(options);
			try {
				stats = reader.extract();
			} finally {
				reader.endExtract();
			}
		} else {
			throw new IllegalArgumentException("Unknown step " + step);
		}
		return String.valueOf(stats);
	}
}

package com.brinera.odi.example.essbase;

import com.brinera.odi.common.HAppResultSetMetaData;
import com.brinera.odi.essbase.wrapper.EssbaseApplication;
import com.brinera.odi.essbase.wrapper.EssbaseConnection;
import com.brinera.odi.essbase.wrapper.EssbaseMdxDataIterator;
import com.brinera.odi.essbase.wrapper.EssbaseMetadataIterator;
import com.brinera.odi.essbase.wrapper.MemberAttributeMap;
import com.essbase.api.base.IEssIterator;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The Essbase wrapper library's example: connects through EssbaseConnection, prints the server
 * version, opens a database, runs a MaxL script, prints a dimension's members as metadata records
 * (with one column per attribute dimension, filled through MemberAttributeMap) and the records of
 * MDX queries, then disconnects.
 * <p>
 * Usage: EssbaseExample &lt;server&gt; &lt;port&gt; &lt;user&gt; &lt;password&gt; &lt;application&gt;
 * &lt;database&gt; &lt;maxl-file&gt; &lt;dimension&gt; [&lt;mdx-file&gt; &lt;columns&gt;]...
 * <br>&lt;columns&gt; lists the source columns of the query's records, comma-separated, each
 * name[:TYPE] with TYPE a java.sql.Types name (VARCHAR when none); the numeric ones are the data
 * columns. The MaxL shell essmsh must be on the PATH.
 */
public class EssbaseExample {

	private static final String[] MEMBER_COLUMNS = { "ParentName", "MemberName", "Alias", "DataStorage", "Consolidation",
			"TwoPassCalc", "UDA", "Formula", "Comment" };

	private static final String[] ACCOUNT_COLUMNS = { "TimeBalance", "TimeBalanceSkip", "VarReporting", "CurrConv",
			"CurrConvCategory" };

	public static void main(String[] args) throws Exception {
		if (args.length < 8 || args.length % 2 != 0) {
			System.err.println("usage: EssbaseExample <server> <port> <user> <password> <application> <database>"
					+ " <maxl-file> <dimension> [<mdx-file> <columns>]...");
			System.exit(2);
		}
		EssbaseConnection connection = new EssbaseConnection(args[0], Integer.parseInt(args[1]), args[2], args[3]);
		connection.connect();
		try {
			System.out.println("Server version: " + connection.getEssbaseServerVersion());
			EssbaseApplication application = connection.getEssbaseApplication(args[4], args[5]);
			System.out.println("MaxL output: " + connection.executeMaxl(args[6]));
			printMembers(application.getCube(), args[7]);
			for (int i = 8; i < args.length; i += 2) {
				printMdxRecords(application, args[i], args[i + 1]);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Prints the dimension's members, its own member first, with the attribute dimensions of their
	 * associated attributes as further columns.
	 */
	private static void printMembers(IEssCube cube, String dimensionName) throws Exception {
		IEssDimension dimension = cube.getDimension(dimensionName);
		IEssMember top = cube.getMember(dimension.getName());
		IEssIterator members = top.getDescendants();
		MemberAttributeMap attributes = new MemberAttributeMap();
		for (int i = 0; i < members.getCount(); i++) {
			IEssMember member = (IEssMember) members.getAt(i);
			IEssIterator associated = member.getAssociatedAttributes();
			for (int j = 0; j < associated.getCount(); j++) {
				IEssMember attribute = (IEssMember) associated.getAt(j);
				attributes.addAttribute(member.getName(), attribute.getDimensionName(), attribute.getName());
			}
		}
		List columns = new ArrayList(Arrays.asList(MEMBER_COLUMNS));
		if (dimension.isAccountsDimension()) {
			columns.addAll(Arrays.asList(ACCOUNT_COLUMNS));
		}
		columns.addAll(Arrays.asList(attributes.getAttributeDimensions()));
		String[] names = (String[]) columns.toArray(new String[columns.size()]);

		System.out.println("Members of " + dimension.getName() + ":");
		print(names, new EssbaseMetadataIterator(top, members, names, dimension.isAccountsDimension(), cube, attributes));
	}

	private static void printMdxRecords(EssbaseApplication application, String queryFile, String columnList) throws Exception {
		String[] columns = columnList.split(",");
		String[] names = new String[columns.length];
		int[] types = new int[columns.length];
		String[] typeNames = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String[] parts = columns[i].split(":");
			names[i] = parts[0].trim();
			typeNames[i] = parts.length > 1 ? parts[1].trim().toUpperCase() : "VARCHAR";
			types[i] = Types.class.getField(typeNames[i]).getInt(null);
		}
		EssbaseMdxDataIterator records = new EssbaseMdxDataIterator();
		records.initialize(new HAppResultSetMetaData("MDX", names, types, typeNames), application, queryFile);

		System.out.println("Records of " + queryFile + ":");
		print(names, records);
	}

	/**
	 * Prints the column names and then each record, values separated by " | ".
	 */
	private static void print(String[] names, Iterator records) {
		System.out.println("  " + join(names));
		while (records.hasNext()) {
			System.out.println("  " + join((Object[]) records.next()));
		}
	}

	private static String join(Object[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(" | ");
			sb.append(values[i]);
		}
		return sb.toString();
	}
}

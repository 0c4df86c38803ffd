package com.BrasaLin;

import java.sql.DriverManager;

import javax.swing.JOptionPane;

/**
 * JDBC connection to a SQL database
 */
public class DatabaseConnector extends BaseTask {

	/**
	 * Constructor. Shows an error dialog and exits when the connection fails.
	 * 
	 * @param usePrimaryPrefix Selects the first of the two URL prefixes
	 * @param schemaName       Schema name
	 */
	public DatabaseConnector(final boolean usePrimaryPrefix, final String schemaName) throws Exception {
		try {
			if (usePrimaryPrefix)
				urlPrefix = textValue[0];
			else
				urlPrefix = textValue[4];

			this.schemaName = schemaName;
			connectionUrl = urlPrefix + schemaName;
			connectionUrl += textValue[3];
			connection = DriverManager.getConnection(connectionUrl);
			connection.setAutoCommit(false);
			connected = true;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, textValue[2], textValue[1] + schemaName,
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	static {
		// decode the string table
		final String as[] = { "", "", "", "", "" };
		for (int k = 0; k < as.length; k++) {
			char ac[] = as[k].toCharArray();
			for (int i = 0; i < ac.length; i++) {
				char c = ac[i];
				switch (i % 5) {
				case 0:
					c ^= 0x34;
					break;

				case 1:
					c ^= 0x4d;
					break;

				case 2:
					c ^= 0x7e;
					break;

				case 3:
					c ^= 0x3b;
					break;

				default:
					c ^= 0x5a;
					break;
				}
				ac[i] = c;
			}
			as[k] = (new String(ac)).intern();
		}
		textValue = as;
	}
	private static final String textValue[];
}

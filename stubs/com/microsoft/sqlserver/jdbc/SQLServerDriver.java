package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for Microsoft's SQL Server JDBC driver, since the server's SQL Server cannot be had here: it takes
 * jdbc:sqlserver://host:port;user=..;password=..;database=NAME and hands on to the in-memory H2 database NAME
 * (kept open, MSSQLServer mode) with that user and password, so H2 refuses wrong credentials.
 */
public class SQLServerDriver implements Driver {
	private static final String PREFIX = "jdbc:sqlserver:";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Properties settings = new Properties();
		for (String part : url.split(";")) {
			int equals = part.indexOf('=');
			if (equals > 0) {
				settings.setProperty(part.substring(0, equals), part.substring(equals + 1));
			}
		}
		Properties credentials = new Properties();
		credentials.setProperty("user", settings.getProperty("user", ""));
		credentials.setProperty("password", settings.getProperty("password", ""));
		return new org.h2.Driver().connect(
				"jdbc:h2:mem:" + settings.getProperty("database") + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", credentials);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

// Replacement for the outside helper code.husky.mysql.MySQL, which no registry serves: opens a connection to
// MySQL or MariaDB through the served MySQL Connector/J driver.
package code.husky.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

public class MySQL {
	private final String url, user, password;
	private Connection connection;

	/** The plugin may be null; it is not used. */
	public MySQL(Plugin plugin, String hostname, String port, String database, String user, String password) {
		this.url = "jdbc:mysql://" + hostname + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	/** A missing driver throws ClassNotFoundException. */
	public Connection openConnection() throws SQLException, ClassNotFoundException {
		Class.forName("com.mysql.cj.jdbc.Driver");
		connection = DriverManager.getConnection(url, user, password);
		return connection;
	}

	public boolean checkConnection() throws SQLException {
		return connection != null && !connection.isClosed();
	}

	public Connection getConnection() {
		return connection;
	}

	/** Harmless when no connection was ever opened. */
	public void closeConnection() throws SQLException {
		if (connection != null) {
			connection.close();
		}
	}
}

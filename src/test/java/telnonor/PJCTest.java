/*
 * Starts the plugin through Server.start with a config.yml written for a local database, drives it
 * with console lines, and checks both what it prints and the PJC table rows it leaves. System.out
 * is redirected into a buffer that run returns, and records from the PJC logger are collected into
 * the shared logs list, which start clears. Each test instance uses its own player name, so rows
 * and cleanup touch only that player's data, and tearDown stops the server, restores the console
 * and deletes those rows.
 */
package telnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Test;

/**
 * Runs the plugin in the stand-in console server, as the start does, against MariaDB on localhost:3306.
 */
public class PJCTest {
	/**
	 * The port is filled in by start; a test passing "1" gets a setting that cannot connect.
	 */
	static final String CONFIG = "DB-HOST: localhost\nDB-PORT: %s\nDB-NAME: test\nDB-USER: root\nDB-PASS: ''\n";
	static final File CONFIG_FILE = new File("plugins/PJC/config.yml");
	/**
	 * Held in a static field because java.util.logging keeps loggers only weakly, which would
	 * otherwise drop the handler added below.
	 */
	static final Logger LOGGER = Logger.getLogger("PJC");
	static final List<String> logs = new ArrayList<>();
	static {
		// Keeps the records off the console; the handler only collects their messages for the
		// assertions.
		LOGGER.setUseParentHandlers(false);
		LOGGER.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logs.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
	}
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final PrintStream stdout = System.out;
	/**
	 * Up to eight digits follow, e.g. "alex12345678", so rows from separate runs sharing the table
	 * do not mix.
	 */
	final String alex = "alex" + System.nanoTime() % 100000000;
	Server server;

	/**
	 * With a null port the config file is left as it is, so the plugin reads whatever is there or
	 * falls back to its bundled copy.
	 */
	void start(String port) throws Exception {
		if (port != null) {
			CONFIG_FILE.getParentFile().mkdirs();
			Files.writeString(CONFIG_FILE.toPath(), String.format(CONFIG, port));
		}
		logs.clear();
		System.setOut(new PrintStream(out, true));
		server = new Server();
		server.start();
	}

	/** Runs console lines and returns what they printed. */
	String run(String... lines) throws Exception {
		// Reset so each call returns only the output of its own lines.
		out.reset();
		for (String line : lines) {
			// ALEX in a line stands for this test's player name.
			server.line(line.replace("ALEX", alex));
		}
		return out.toString();
	}

	static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "");
	}

	/**
	 * Each row reads as "command|completed", e.g. "give alex12345678 diamond 1|0"; where is
	 * appended after the name test, so it must be empty or start with " AND".
	 */
	List<String> rows(String where) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT * FROM PJC WHERE `username`='" + alex + "'" + where)) {
			while (rs.next()) {
				rows.add(rs.getString("command") + "|" + rs.getString("completed"));
			}
		}
		return rows;
	}

	@After
	public void tearDown() throws Exception {
		// A second stop, after a test already stopped, does nothing because Server.stop runs
		// onDisable once.
		server.stop();
		System.setOut(stdout);
		try (Connection db = db()) {
			db.createStatement().executeUpdate("DELETE FROM PJC WHERE `username`='" + alex + "'");
		}
	}

	@Test
	public void firstStartCopiesConfigAndStopsOnceEnabled() throws Exception {
		CONFIG_FILE.delete();
		start(null);
		assertTrue(CONFIG_FILE.exists());
		// The plugin asks for a stop while enabling; Server defers it, so the enable message still
		// comes before the disable message.
		assertTrue(logs.get(1).startsWith("SERVER STOPPED"));
		assertEquals("PLUGIN ENABLED!", logs.get(logs.size() - 2));
		assertEquals("PJC has been disabled!", logs.get(logs.size() - 1));
	}

	@Test
	public void startCreatesTableAndStopDisables() throws Exception {
		try (Connection db = db()) {
			db.createStatement().executeUpdate("DROP TABLE IF EXISTS PJC");
		}
		start("3306");
		assertTrue(logs.contains("Database host: 'localhost'"));
		assertTrue(logs.contains("Connected to the DATABASE!"));
		for (String permission : new String[] {"pjc.add", "pjc.lookup", "pjc.list"}) {
			assertNotNull(server.getPluginManager().getPermission(permission));
		}
		// The query would throw if start had not created the table again.
		assertEquals(List.of(), rows(""));
		server.stop();
		assertEquals("PJC has been disabled!", logs.get(logs.size() - 1));
	}

	@Test
	public void wrongDatabaseSettingIsLoggedAndHelpStillAnswers() throws Exception {
		start("1");
		assertTrue(logs.contains("THE DATABASE CONNECTION FAILED, PLEASE FIX THE ISSUE!!"));
		assertEquals("PLUGIN ENABLED!", logs.get(logs.size() - 1));
		String help = run("pjc");
		assertTrue(help.contains("[PJC] TelnoNor - Help"));
		assertTrue(help.contains("[PJC] Command usage /PJC lookup {playername} [#ofrecords]"));
	}

	@Test
	public void addStoresPendingCommand() throws Exception {
		start("3306");
		String added = run("join steve", "op steve", "as steve pjc add ALEX give ALEX diamond 1");
		assertTrue(added.contains("[PJC] You've added 'give " + alex + " diamond 1' to the player '" + alex + "'!"));
		assertEquals(List.of("give " + alex + " diamond 1|0"), rows(""));
		// "say " plus 60 characters, 64 in all, must be refused and leave the single stored row.
		String tooLong = run("as steve pjc add ALEX say " + "x".repeat(60));
		assertTrue(tooLong.contains("[PJC] The command could not be added!"));
		assertFalse(tooLong.contains("You've added"));
		assertEquals(1, rows("").size());
	}

	@Test
	public void listShowsPendingCommandsAndJobsCloseTheirConnections() throws Exception {
		start("3306");
		try (Connection db = db()) {
			// The count includes this test's own connection, so an equal count afterwards means
			// the commands left no connections open.
			int open = connections(db);
			run("join steve", "op steve", "as steve pjc add ALEX say one", "as steve pjc add ALEX say two");
			String list = run("pjc list ALEX");
			assertTrue(list.contains("say one") && list.contains("say two"));
			assertTrue(list.endsWith("Command Complete!\n"));
			run("pjc lookup ALEX");
			// Gives the database server time to register connections the commands closed.
			Thread.sleep(300);
			assertEquals(open, connections(db));
		}
	}

	static int connections(Connection db) throws SQLException {
		ResultSet rs = db.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'");
		rs.next();
		// SHOW STATUS returns the variable name and its value, so the count is in column 2.
		return rs.getInt(2);
	}

	@Test
	public void joinRunsPendingCommandsOnce() throws Exception {
		start("3306");
		run("join steve", "op steve", "as steve pjc add ALEX give ALEX diamond 1");
		String joined = run("join ALEX");
		assertTrue(joined.contains("CONSOLE issued server command: give " + alex + " diamond 1"));
		assertTrue(joined.contains("[PJC] Executed command: 'give " + alex + " diamond 1'"));
		assertEquals(List.of("give " + alex + " diamond 1|1"), rows(" AND `completed-time` > NOW() - INTERVAL 1 MINUTE"));
		// An empty reply shows the completed command is not run again.
		assertEquals("", run("join ALEX"));
	}

	@Test
	public void lookupShowsCommandsCompletedWithinDays() throws Exception {
		start("3306");
		try (Connection db = db()) {
			db.createStatement().executeUpdate("INSERT INTO PJC (`username`, `command`, `completed`, `completed-time`) VALUES ('"
					+ alex + "', 'say old', '1', NOW() - INTERVAL 10 DAY)");
		}
		run("join steve", "op steve", "as steve pjc add ALEX say new", "join ALEX");
		String month = run("pjc lookup ALEX");
		assertTrue(month.contains("say old") && month.contains("say new"));
		// (?s) lets the pattern span lines; it checks a time of the form hh:mm:ss after the new
		// command.
		assertTrue(month.matches("(?s).*say new.*' ON '.*\\d\\d:\\d\\d:\\d\\d.*Command Complete!\n"));
		// The five-day window drops the row inserted as completed ten days ago.
		String week = run("pjc lookup ALEX 5");
		assertTrue(week.contains("say new"));
		assertFalse(week.contains("say old"));
	}

	@Test
	public void refusals() throws Exception {
		start("3306");
		assertTrue(run("pjc add ALEX say hi").contains("cannot be done in console"));
		run("join steve");
		// Before op, steve is refused because a sender's permission check returns only its op
		// flag.
		assertTrue(run("as steve pjc add ALEX say hi").contains("You do not have permission"));
		assertTrue(run("as steve pjc list ALEX").contains("YOU DO NOT HAVE PERMISSION!"));
		assertTrue(run("as steve pjc lookup ALEX").contains("[PJC] You do not have permission"));
		run("op steve");
		assertTrue(run("as steve pjc add ALEX").contains("Please supply all the arguments"));
		assertTrue(run("pjc list").contains("Please specify a username!"));
		assertTrue(run("pjc foo").contains("E.G: /pjc add {playername} {command}"));
		assertEquals(List.of(), rows(""));
	}
}

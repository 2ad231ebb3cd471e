/*
 * Queues console commands per player in a MySQL table and runs them when that player joins.
 * setupDB opens the long-lived connection in db and creates the table, and getcommands reuses that
 * connection. addcommand, getrecords and getactiverecords each build a fresh connection from the
 * same config keys and close it afterwards. A row's completed column goes from '0' to '1' once its
 * command has run, and each query selects on that flag.
 */
package telnonor;

import code.husky.mysql.MySQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import telnonor.commands.PJC;

public class MySQLManager {
	public Telnonor main;
	public PJC pjc;
	/**
	 * Shared connection opened by setupDB, used by getcommands and closed by closeDB; setupDB must
	 * run first, because the field is null until then.
	 */
	private MySQL db;
	/**
	 * Holds addcommand's per-call connection and is replaced on every call.
	 */
	private MySQL dbadd;
	/**
	 * Shared by getrecords and getactiverecords, each of which overwrites it with a new
	 * connection.
	 */
	private MySQL dbrecords;

	public MySQLManager(Telnonor plugin) {
	    this.main = plugin;
	}
	
	/**
	 * main stays null with this constructor, so the MySQL objects this instance builds get null as
	 * their first argument; config values still come from the static Telnonor.plugin.
	 */
	public MySQLManager(PJC pjc){
		this.pjc = pjc;
	}
	
	  public void setupDB() throws SQLException, ClassNotFoundException{
		  db = new MySQL(main, Telnonor.plugin.getConfig().getString("DB-HOST"), 
				  Telnonor.plugin.getConfig().getString("DB-PORT"), Telnonor.plugin.getConfig().getString("DB-NAME"),
				  Telnonor.plugin.getConfig().getString("DB-USER"), Telnonor.plugin.getConfig().getString("DB-PASS"));
		db.openConnection();
	    Statement statement = db.getConnection().createStatement();
	    // The table is only created when absent, so running this on every enable keeps existing
	    // rows; completed defaults to '0', so a new row counts as pending.
	    statement.executeUpdate("CREATE TABLE IF NOT EXISTS `PJC` (" +
	    		"`id` int(6) unsigned NOT NULL AUTO_INCREMENT," +
	    		"`username` varchar(20) NOT NULL," +
	    		"`command` varchar(60) NOT NULL," +
	    		"`completed` varchar(60) NOT NULL DEFAULT '0'," + 
	    		"`completed-time` datetime NOT NULL DEFAULT '0000-00-00 00:00:00'" +
	    		"," + "  PRIMARY KEY (`id`));");
	    statement.close();
	  }
	  
	  public void closeDB() throws SQLException{
			db.closeConnection();
	  }

	  /**
	   * Runs each pending command for the player as the console, logs it, then marks that row
	   * completed with the current time. The username is matched against the lowercased display
	   * name, so a display name "Steve" looks up rows stored as "steve".
	   */
	  public void getcommands(Player p) throws ClassNotFoundException, SQLException{
		  String pname = p.getDisplayName().toLowerCase();
		  // Reopens the shared connection if it has dropped since setupDB.
		  if (!db.checkConnection()) { db.openConnection(); }
			PreparedStatement statement = db.getConnection().prepareStatement("SELECT * FROM PJC WHERE " + "`username`=?" + " AND `completed`='0'");
			// A separate Statement is needed for the updates because running another statement on
			// the one that produced rs would close rs mid-loop.
			Statement update = db.getConnection().createStatement();

			statement.setString(1, pname);
		    ResultSet rs = statement.executeQuery();
		    while (rs.next()) {
		    	Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), rs.getString("command"));
		    	System.out.println("[PJC] Executed command: '" + rs.getString("command") + "'");

			    // The yyyy-MM-dd HH:mm:ss pattern matches the text form of the DATETIME column, so
			    // the row records when the command ran.
			    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    Date now = new Date();
			    String strDate = sdfDate.format(now);
		    	// The update is keyed by id, so only the row just run is marked, and two identical
		    	// commands queued for one player are each run and marked once.
		    	update.executeUpdate("UPDATE `PJC` set `completed`='1', `completed-time`='" + strDate + "' WHERE `id`='" + rs.getString("id") + "'");
		    }
		    update.close();
		    statement.close();
	  }

	  /**
	   * Opens a fresh connection on every call and closes it once the insert is done; a failed
	   * insert is passed on to the caller. New rows start with `completed`='0' so the
	   * player's next join runs them.
	   */
	  public void addcommand(String playername, String command) throws ClassNotFoundException, SQLException {
			dbadd = new MySQL(main, Telnonor.plugin.getConfig().getString("DB-HOST"), 
					  Telnonor.plugin.getConfig().getString("DB-PORT"), Telnonor.plugin.getConfig().getString("DB-NAME"),
					  Telnonor.plugin.getConfig().getString("DB-USER"), Telnonor.plugin.getConfig().getString("DB-PASS"));
			// openConnection is called unconditionally, so the check on the next line only acts if
			// this first open left the connection closed.
			dbadd.openConnection();
			  if (!dbadd.checkConnection()) { dbadd.openConnection(); }
			PreparedStatement statement = dbadd.getConnection().prepareStatement("INSERT INTO PJC (" + 
			    						"`username`, `command`, `completed`) VALUES (" + 
			    						"?, ?, '0')");
		    try {
			    statement.setString(1, playername);
			    statement.setString(2, command);
			    statement.executeUpdate();
			    statement.close();
		    } catch (SQLException e) {
			       e.printStackTrace();
			       throw e;
		    } finally {
			    dbadd.closeConnection();
		    }
	}
	/**
	 * Lists completed commands whose completed-time falls within the last `time` days, counted
	 * from midnight today through CURDATE. For example, time "30" keeps rows from 30 days before
	 * today's date onward. The value is bound as a string and converted by MySQL for INTERVAL.
	 */
	public void getrecords(String playername, String time, CommandSender sender) throws ClassNotFoundException, SQLException {
		dbrecords = new MySQL(main, Telnonor.plugin.getConfig().getString("DB-HOST"), 
				  Telnonor.plugin.getConfig().getString("DB-PORT"), Telnonor.plugin.getConfig().getString("DB-NAME"),
				  Telnonor.plugin.getConfig().getString("DB-USER"), Telnonor.plugin.getConfig().getString("DB-PASS"));
		dbrecords.openConnection();
		  if (!dbrecords.checkConnection()) { dbrecords.openConnection(); }
		PreparedStatement statement = dbrecords.getConnection().prepareStatement("SELECT * FROM PJC WHERE " + "`username`=?" + 
												" AND `completed`='1' AND `completed-time` >= DATE_SUB(CURDATE(), INTERVAL ? DAY)");
		statement.setString(1, playername);
		statement.setString(2, time);
		ResultSet rs = statement.executeQuery();
		    while (rs.next()) {
		    	sender.sendMessage(ChatColor.RED + "[PJC] Command: '" + ChatColor.GREEN + rs.getString("command") +
		    			ChatColor.RED + "' ON '" + ChatColor.GREEN + rs.getString("completed-time") + ChatColor.RED + "'!");
		    }
		    statement.close();
		    dbrecords.closeConnection();
	}
	/**
	 * Shows the commands still pending for the player, which are the ones getcommands will run at
	 * their next join.
	 */
	public void getactiverecords(CommandSender sender, String playername) throws ClassNotFoundException, SQLException {
		dbrecords = new MySQL(main, Telnonor.plugin.getConfig().getString("DB-HOST"), 
				  Telnonor.plugin.getConfig().getString("DB-PORT"), Telnonor.plugin.getConfig().getString("DB-NAME"),
				  Telnonor.plugin.getConfig().getString("DB-USER"), Telnonor.plugin.getConfig().getString("DB-PASS"));
		dbrecords.openConnection();
		  if (!dbrecords.checkConnection()) { dbrecords.openConnection(); }
		PreparedStatement statement = dbrecords.getConnection().prepareStatement("SELECT * FROM PJC WHERE " + "`username`=?" + " AND `completed`='0'");
		statement.setString(1, playername);
		ResultSet rs = statement.executeQuery();
		    while (rs.next()) {
		    	sender.sendMessage(ChatColor.RED + "[PJC] Command: '" + ChatColor.GREEN + rs.getString("command") + ChatColor.RED + "'!");
		    }
		    statement.close();
		    dbrecords.closeConnection();
	}
}

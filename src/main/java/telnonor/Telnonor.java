/*
 * Plugin entry point. On enable it writes a default config.yml if none exists, registers the pjc
 * executor and three permissions, opens the database through MySQLManager.setupDB, and registers
 * itself as a join listener. Each join hands the player to getcommands, which runs that player's
 * queued commands.
 */
package telnonor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import telnonor.commands.PJC;

public class Telnonor extends JavaPlugin implements Listener {
  /**
   * Set in onEnable and nulled in onDisable; MySQLManager reads its config through this field, so
   * that only works while the plugin is enabled.
   */
  public static Telnonor plugin;
  public Permission pjc_add = new Permission("pjc.add");
  public Permission pjc_lookup = new Permission("pjc.lookup");
  public Permission pjc_list = new Permission("pjc.list");
  /**
   * Only constructed here, before onEnable assigns plugin; the connection is opened later by
   * setupDB.
   */
  public MySQLManager mysql = new MySQLManager(this);
  public void onEnable() {
	  // Must come before setupDB, which reads the DB-* keys through Telnonor.plugin.
	  plugin = this;
	  //Generating Config
	  File file = new File(getDataFolder() + File.separator + "config.yml");
      Logger logger = getLogger();
      
      if(!file.exists()) {
          logger.info("Generating config file");
          // Copies the config.yml bundled in the plugin jar into the data folder.
          copy(getResource("config.yml"), new File(this.getDataFolder(), "config.yml"));
          logger.warning("SERVER STOPPED: PLEASE EDIT THE CONFIG BEFORE USING THE SERVER. THE DEFAULT CONFIGS HAVE BEEN LOADED.'");
          // Only dispatches "stop"; the rest of onEnable still runs, so the connection below is
          // attempted with the default config values.
          Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "stop");
          }
      logger.info("Database host: '" + getConfig().getString("DB-HOST") + "'");
      logger.info("Database name: '" + getConfig().getString("DB-NAME") + "'");
      //Define our command for the plugin
      getCommand("pjc").setExecutor(new PJC());
      //Add logger output
      logger.info("Created by Sam Example 30/08/2015!");
      logger.info("pjc-author@mail.example");
      //Add permissions to the plugin
      PluginManager pm = getServer().getPluginManager();
      pm.addPermission(pjc_add);
      pm.addPermission(pjc_lookup);      
      pm.addPermission(pjc_list);
      //MYSQL database created connected to.
      try{
    	  // A failed connection is logged, not rethrown, so enabling continues and the join
    	  // listener is still registered.
    	  mysql.setupDB();
      		logger.info("Connected to the DATABASE!");
      }catch(ClassNotFoundException e){
      		logger.info("SOMETHING WONG WID JABA!");
      }catch(SQLException e){
    	  logger.severe("THE DATABASE CONNECTION FAILED, PLEASE FIX THE ISSUE!!");
      }
      //Define the PlayerJoinEvent listener.
      getServer().getPluginManager().registerEvents(this, this);
      logger.info("PLUGIN ENABLED!");
  }    
  public void onDisable() {
    plugin = null;
    PluginDescriptionFile pdfFile = getDescription();
    Logger logger = getLogger();
    try {
			// An exception while closing is ignored so the disable message is still logged.
			mysql.closeDB();
	} catch (SQLException e1) {
	}
    logger.info(pdfFile.getName() + " has been disabled!");
  }
  	//OnPlayerJoin event command execute
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
		Player p = event.getPlayer();
    		try {
				// Errors are swallowed so a join never fails on a database problem; rows not yet
				// marked stay '0' and are picked up on a later join.
				mysql.getcommands(p);
			} catch (ClassNotFoundException | SQLException e) {
			}
    }
	
	//Copy resource function.
	private void copy(InputStream in, File file) {
        try {
            // Creates the data folder on first run, when it does not exist yet.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Handles /pjc with the subcommands add, lookup and list, each gated by its permission, and passes
 * the work to its own MySQLManager. add joins every word after the player name into one command
 * string and queues it. lookup shows commands completed within a day range, using 30 days when
 * none is given, and list shows commands still pending. A missing or unknown subcommand prints
 * usage and returns false.
 */
package telnonor.commands;

import java.sql.SQLException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import telnonor.MySQLManager;

public class PJC implements CommandExecutor {
	/**
	 * This manager never calls setupDB; each subcommand uses a method that opens and closes its
	 * own connection.
	 */
	public MySQLManager mysql = new MySQLManager(this);

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		String strcommand, addname;
		//If the command is executed
		if(label.equalsIgnoreCase("pjc")){
			//If there are no arguments
			if (args.length == 0 ) {
				sender.sendMessage(ChatColor.RED + "[PJC] TelnoNor - Help");
				sender.sendMessage(ChatColor.RED + "[PJC] Command usage /pjc add {playername} {command}");
				sender.sendMessage(ChatColor.RED + "[PJC] Command usage /PJC lookup {playername} [#ofrecords]");
				return false;
			//Add command execute
			}else if(args[0].equalsIgnoreCase("add")){
				// Needs "add", a player name and at least one command word, so "/pjc add Steve"
				// (length 2) is rejected.
				if (args.length <= 2) {
					sender.sendMessage(ChatColor.RED + "[PJC] Please supply all the arguments required E.G: /pjc add {playername} {command}");
					return false;
				}
				strcommand="";
				// For args [add, Steve, give, Steve, diamond] this builds "give Steve diamond "
				// and the next step drops the trailing space.
				for (int i = 2; i < args.length; i++){
						strcommand += args[i] + " ";
				}
				//remove the trailing space
				strcommand = strcommand.substring(0, strcommand.length() - 1);

				addname = args[1];
				
				// Only players may queue commands; console senders are refused.
				if (sender instanceof Player) {
					Player player = (Player) sender;
					if (player.hasPermission("pjc.add")) {
						// The confirmation is sent only once the insert has succeeded.
						try {
							mysql.addcommand(addname, strcommand);
							player.sendMessage(ChatColor.GREEN + "[PJC] You've added '" + strcommand + "' to the player '" + addname + "'!");
						} catch (ClassNotFoundException | SQLException e) {
							player.sendMessage(ChatColor.RED + "[PJC] The command could not be added!");
						}
						return true;
					}else{
						player.sendMessage(ChatColor.RED + "You do not have permission to perform this command!");
						return false;
					}
				}else{
					sender.sendMessage("I'm sorry, this command cannot be done in console to avoid loopbacks.");
					return false;
				}
			}else if(args[0].equalsIgnoreCase("lookup")){
				if (args.length <= 1) {
					sender.sendMessage(ChatColor.RED + "[PJC] Command usage /PJC lookup {playername} [#ofrecords]");
					return false;
				}else{
					if (sender.hasPermission("pjc.lookup")) {
						// With no day count given, the lookup uses 30 days.
						if(args.length == 2){
							sender.sendMessage(ChatColor.RED + "[PJC] You did not specify a time!!!");
							try {
								mysql.getrecords(args[1], "30", sender);
							} catch (ClassNotFoundException | SQLException e) {
								e.printStackTrace();
							}
							sender.sendMessage("Command Complete!");
						}
						// The third argument is passed unchanged as the day count; four or more
						// arguments match neither branch, so nothing is queried.
						if (args.length == 3){
							sender.sendMessage(ChatColor.RED + "[PJC] You specified a time!");
							try {
								mysql.getrecords(args[1], args[2], sender);
							} catch (ClassNotFoundException | SQLException e) {
								e.printStackTrace();
								return false;
							}
							sender.sendMessage("Command Complete!");
							return true;
						}
					}else{
						sender.sendMessage(ChatColor.RED + "[PJC] You do not have permission to perform this command!");
						return false;
					}
				}
			}else if(args[0].equalsIgnoreCase("list")){
					if (!sender.hasPermission("pjc.list")) {
						sender.sendMessage(ChatColor.RED + "[PJC] YOU DO NOT HAVE PERMISSION!");
						return false;
					}else{
						// Exactly one player name is required after "list".
						if (args.length == 2) {
							try {
								mysql.getactiverecords(sender, args[1]);
							} catch (ClassNotFoundException | SQLException e) {
								e.printStackTrace();
								return false;
							}
							sender.sendMessage("Command Complete!");
							return true;
						}else if(args.length == 1){
							sender.sendMessage(ChatColor.RED + "[PJC] Please specify a username!");
							return false;
						}else{
							return false;
						}
					}
			}else{
					sender.sendMessage(ChatColor.RED + "[PJC] Please supply all the arguments required E.G: /pjc add {playername} {command}");
					return false;
			}
		}
		// Also reached after the two-argument lookup, because that branch has no return of its
		// own.
		return false; 
	}
}

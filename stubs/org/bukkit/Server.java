// Stand-in for a Bukkit server, and the console server that is the start (no Minecraft server is rebuilt):
// it enables the plugin that plugin.yml names, then reads console lines until `stop` or the end of input.
// `join NAME`, `op NAME` and `as NAME LINE` act for a player; any other line runs as the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final CommandSender console = new CommandSender("CONSOLE", true);
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<>();
	private JavaPlugin plugin;
	private boolean enabling, stopRequested, stopped;

	public Server() {
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
		Server server = new Server();
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !server.stopped && (line = in.readLine()) != null;) {
			server.line(line);
		}
		server.stop();
	}

	/** Enables the plugin; a stop dispatched meanwhile takes effect once enabling is over. */
	public void start() throws ReflectiveOperationException {
		String main = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml")).getMain();
		plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
		enabling = true;
		plugin.onEnable();
		enabling = false;
		if (stopRequested) {
			stop();
		}
	}

	public void line(String line) throws ReflectiveOperationException {
		String[] words = line.split(" ", 3);
		Player player = words.length > 1 ? players.get(words[1]) : null;
		if (words[0].equals("join") && words.length == 2) {
			players.putIfAbsent(words[1], new Player(words[1]));
			pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
		}else if (words[0].equals("op") && player != null) {
			player.setOp(true);
		}else if (words[0].equals("as") && player != null && words.length == 3) {
			dispatchCommand(player, words[2]);
		}else{
			dispatchCommand(console, line);
		}
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = plugin.getCommand(words[0]);
		if (command != null) {
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}else if (!words[0].equals("stop")) {
			System.out.println(sender.getName() + " issued server command: " + commandLine);
		}else if (enabling) {
			stopRequested = true;
		}else{
			stop();
		}
		return true;
	}

	/** Disables the plugin once. */
	public void stop() {
		if (!stopped) {
			stopped = true;
			plugin.onDisable();
		}
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}

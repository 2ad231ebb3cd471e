// Stand-in for the Bukkit API (no registry serves it): a command the server can run.
package org.bukkit.command;

public abstract class Command {
	public abstract boolean execute(CommandSender sender, String label, String[] args);
}

// Stand-in for the Bukkit API (no registry serves it): a player who joined; not an op until made one.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	public Player(String name) {
		super(name, false);
	}

	public String getDisplayName() {
		return getName();
	}
}

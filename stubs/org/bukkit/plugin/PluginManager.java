// Stand-in for the Bukkit API (no registry serves it): keeps the permissions and listeners, and hands a
// join to each @EventHandler method that takes one.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;

public class PluginManager {
	private final Map<String, Permission> permissions = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();

	public void addPermission(Permission permission) {
		permissions.put(permission.getName(), permission);
	}

	public Permission getPermission(String name) {
		return permissions.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public void callEvent(PlayerJoinEvent event) throws ReflectiveOperationException {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && Arrays.equals(method.getParameterTypes(), new Class<?>[] {PlayerJoinEvent.class})) {
					method.invoke(listener, event);
				}
			}
		}
	}
}

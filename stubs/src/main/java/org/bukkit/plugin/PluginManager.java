// Stand-in for the Bukkit API's plugin manager: installed plugins, listeners and events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();

	public void addPlugin(String name, Plugin plugin) {
		plugins.put(name, plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	/**
	 * Only onDisable runs; unlike Bukkit, the plugin's listeners stay registered and its scheduled
	 * tasks keep running unless the plugin cancels them.
	 */
	public void disablePlugin(Plugin plugin) {
		plugin.onDisable();
	}

	/** Hands the event to each registered @EventHandler method whose parameter takes it. */
	public void callEvent(Object event) {
		for (Listener listener : listeners) {
			for (Method handler : listener.getClass().getMethods()) {
				if (handler.isAnnotationPresent(EventHandler.class) && handler.getParameterCount() == 1
						&& handler.getParameterTypes()[0].isInstance(event)) {
					try {
						handler.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						throw new IllegalStateException("Could not pass event to " + handler, e);
					}
				}
			}
		}
	}
}

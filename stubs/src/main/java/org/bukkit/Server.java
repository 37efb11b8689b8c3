// Stand-in for the Bukkit API's server, as a plugin sees it.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	BukkitScheduler getScheduler();

	Player[] getOnlinePlayers();

	/** Every player the server has seen, online or not. */
	OfflinePlayer[] getOfflinePlayers();
}

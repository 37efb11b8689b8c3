// Stand-in for the Bukkit API's player who may be offline.
package org.bukkit;

public interface OfflinePlayer {
	String getName();

	boolean isOnline();
}

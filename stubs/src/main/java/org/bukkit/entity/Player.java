// Stand-in for the Bukkit API's player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends OfflinePlayer {
	boolean hasPermission(String permission);

	void sendMessage(String message);
}

// Stand-in for mcMMO's API: the power level is the one the stand-in server gave the player on joining.
package com.gmail.nossr50.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public final class ExperienceAPI {
	private static final Map<String, Integer> powerLevels = new HashMap<>();

	private ExperienceAPI() {
	}

	public static void setPowerLevel(String playerName, int level) {
		powerLevels.put(playerName, level);
	}

	public static int getPowerLevel(Player player) {
		return powerLevels.getOrDefault(player.getName(), 0);
	}
}

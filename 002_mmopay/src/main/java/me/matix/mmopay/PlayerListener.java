/*
 * Pays players on join for the reward rounds they missed while offline, counted by Rewarder in
 * Main.configOfflinePlayers. The amount is the offline multiplier times the current power level
 * times the missed count. The first matching additional permission's offline multiplier replaces
 * the base multiplier. The counter is then reset to 0, or created at 0 for a player seen for the
 * first time, and the file is saved.
 */
package me.matix.mmopay;

import com.gmail.nossr50.api.ExperienceAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {
	
	// Join event
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		
		if(!Main.rewardoffline) {
			return;
		}
		
		if(!event.getPlayer().hasPermission("mcmmopay.rewarding")) {
			return;
		}
		
		String playername = event.getPlayer().getName();
		// Rewarder only counts players who already have an entry, so a player's first join starts
		// the tracking.
		if(Main.configOfflinePlayers.contains("Players."+playername+".count")) {
			
			// If player has more than 0 - give him money and set count as 0.
			
			int count = Main.configOfflinePlayers.getInt("Players." + playername + ".count");
			
			// A zero count returns before saving, since nothing changed.
			if(count <= 0) {
				return;
			}
			
			// Count
			int power = ExperienceAPI.getPowerLevel(event.getPlayer());
			if(power <= 0) {
				// Power 0 = 0
				return;
			}
			
			// Calculate reward
			double reward = Main.offlinemultiplier * power * count;
			// Calculate percent
			double mp = Main.multiplier * 100;
			// Additional perms
			for(int i=0;i<Main.adPermCount;i++) {
				// Permissions are tried in config order and the first match wins; its reward
				// replaces the base one entirely.
				if(event.getPlayer().hasPermission("mcmmopay.additionalperm."+Main.adPerm[i])) {
					reward = ExperienceAPI.getPowerLevel(event.getPlayer()) * Main.adPermOffMp[i] * count;
					// In both cases the percentage shown is taken from an online multiplier.
					mp = Main.adPermMp[i] * 100;
					break;
				}
			}
			
			Main.econ.depositPlayer(playername, reward);

			if (Main.messageplayer) {
				event.getPlayer().sendMessage(Main.title + "You missed " + count + " salaries and you get " + Main.color_gold + roundThis(reward) + " " + Main.moneymark + Main.color_white + ". (" + mp + "%)");
				event.getPlayer().sendMessage(Main.title + "Your balance now: §b" + roundThis(Main.econ.getBalance(playername)) + " "+Main.moneymark);
			}
			
			if (Main.debug) {
				Main.log.info("Player \u001b[0;35m" + playername + "\u001b[m just joined the game and earned \u001b[0;31m" + reward + "\u001b[m / Skiped:"+ count);
			}

			
			// Set to 0
			Main.configOfflinePlayers.set("Players."+playername+".count",0);
			
		}else {
			// Prepare empty field for Player
			Main.configOfflinePlayers.set("Players."+playername+".count",0);
		}
		
		Main.saveOfflinePlayers();
		
		}

	/**
	 * Rounds to two decimals by scaling: 3.14159 becomes 314.159, rounds to 314, and divides back
	 * to 3.14.
	 */
	double roundThis(double d) {
		double round = d * 100;
		round = Math.round(round);
		round = (round / 100);
		return round;
	}
}

/*
 * On each timer tick, pays every online player holding mcmmopay.rewarding their mcMMO power level
 * times a multiplier. The multiplier is Main.multiplier, or the online multiplier of the first
 * additional permission they hold. When offline rewards are on, it then raises the missed-round
 * counter of each tracked player who is not online and saves the counters. PlayerListener pays
 * those counters out on the player's next join.
 */
package me.matix.mmopay;

import com.gmail.nossr50.api.ExperienceAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Called on a sync timer, so every Bukkit, mcMMO and economy call here happens on the main
 * server thread.
 */
public class Rewarder implements Runnable{

	/**
	 * Static and overwritten by each constructor call; used only to reach the server.
	 */
	public static Main plugin;

	public Rewarder(Main main) {
		plugin = main;

	}

	@Override
	public void run() {
		
		if(Main.debug)
			Main.log.info("\u001b[1;34m---- \u001b[1;33mRewarding OnlinePlayers (\u001b[0;32mMcMMoPay\u001b[1;33m) \u001b[1;34m----\u001b[m");
		// ***** ONLINE PLAYERS ***** //
	
		// Scan online players
		Player players[] = plugin.getServer().getOnlinePlayers();
		for (Player player : players) {
			
			if(!player.hasPermission("mcmmopay.rewarding")) {
				continue;
			}
			
			// Calculate pwl
			double reward = ExperienceAPI.getPowerLevel(player) * Main.multiplier;
			double mp = Main.multiplier * 100;
			
			// Additional perms
			for(int i=0;i<Main.adPermCount;i++) {
				// Same first-match-wins order as the config's P: lines; the matching multiplier
				// replaces the base one.
				if(player.hasPermission("mcmmopay.additionalperm."+Main.adPerm[i])) {
					reward = ExperienceAPI.getPowerLevel(player) * Main.adPermMp[i];
					mp = Main.adPermMp[i] * 100;
					break;
				}
			}
			
			// Give money
			Main.econ.depositPlayer(player.getName(), reward);
			if(Main.debug)
				Main.log.info(">> Rewarding Player \u001b[0;35m" + player.getName() + "\u001b[m amount \u001b[0;31m" + roundBalance(reward) + "\u001b[m Money <<");

			if(Main.messageplayer) {
				player.sendMessage(Main.title + "You just get " + Main.color_gold + roundBalance(reward) + Main.color_white + " salary. (" + mp + "% of your mcMMO Power Level)");
				// The balance is read after the deposit, so it already includes this reward.
				player.sendMessage(Main.title + "Your balance now: §b" + roundBalance(Main.econ.getBalance(player.getName())) + " "+Main.moneymark+Main.color_white + " (Next reward in "+Main.interval+" minutes)");
			}

		}
		if(Main.debug) {
			Main.log.info("\u001b[1;34m---- \u001b[1;33mRewarding OnlinePlayers Done (\u001b[0;32mMcMMoPay\u001b[1;33m) \u001b[1;34m---- \u001b[m");
			Main.log.info("\u001b[1;34m---- \u001b[1;33mRewarding OfflinePlayers Done (\u001b[0;32mMcMMoPay\u001b[1;33m) \u001b[1;34m---- \u001b[m");
		}
		// ***** OFFLINE PLAYERS ***** //

		// This will work only if this option is enabled
		if(Main.rewardoffline) {
			OfflinePlayer offlineplayers[] = plugin.getServer().getOfflinePlayers();
			for (OfflinePlayer p : offlineplayers) {

				// Only names that already have a counter, created by PlayerListener on join, are
				// counted.
				if (Main.configOfflinePlayers.contains("Players." + p.getName() + ".count")) 
					{
						// Online players were already paid above, so they miss no round.
						if (!p.isOnline()) 
						{
							int count = Main.configOfflinePlayers.getInt("Players." + p.getName() + ".count");
							count++;
							Main.configOfflinePlayers.set("Players." + p.getName() + ".count", count);
							if(Main.debug)
								Main.log.info(">> Player \u001b[0;35m" + p.getName() + "\u001b[m Count = \u001b[0;31m" + count + "\u001b[m <<");
							}	
					}
			}
			// All counter changes are saved in one write after the loop.
			Main.saveOfflinePlayers();
		}
		
		if(Main.debug)
		Main.log.info("\u001b[1;34m---- \u001b[1;33mRewarding OfflinePlayers Done (\u001b[0;32mMcMMoPay\u001b[1;33m) \u001b[1;34m----\u001b[m");
	}

	/**
	 * Same two-decimal rounding as PlayerListener.roundThis.
	 */
	double roundBalance(double d) {
		double round = d * 100;
		round = Math.round(round);
		round = (round / 100);
		return round;
	}
}

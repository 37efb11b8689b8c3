/*
 * Keeps and pays out the offline salary counters when players join and quit. On a first join it
 * creates a zero counter. On later joins it deposits count × power level × offlinemultiplier and
 * resets the counter. Quitting sets the counter to 0, which marks the player as tracked so
 * Rewarder increments it on each run while they are away. Every change except the early returns is
 * saved through plugin.saveOfflinePlayers.
 */
package me.matix.mmopay;

import com.gmail.nossr50.api.ExperienceAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
	
	/**
	 * Static and set by the constructor; both handlers read the plugin's shared state through it.
	 */
	public static Main plugin;

	public PlayerListener(Main instance) 
	{
		plugin = instance;
    }
	
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		if(!plugin.rewardoffline) return;
		if(!event.getPlayer().hasPermission("mcmmopay.rewarding")) return;
		String playername = event.getPlayer().getName();
		// No entry means a first join, so the counter starts at 0 with no payment.
		if(!plugin.configOfflinePlayers.contains("Players."+playername+".count"))
		{
			plugin.configOfflinePlayers.set("Players."+playername+".count", 0);
		}
		else
		{
			int count = plugin.configOfflinePlayers.getInt("Players."+playername+".count");
			// A zero count or zero power level returns before reset and save, leaving the stored
			// value unchanged.
			if(count <=0) return;
			int power = ExperienceAPI.getPowerLevel(event.getPlayer());
			if(power <=0) return;
			// For example, 0.01 × power 300 × 4 missed runs = 12.0.
			double amount = plugin.offlinemultiplier * power * count;
			plugin.econ.depositPlayer(playername, amount);
			if (plugin.messageplayer)
			{
				event.getPlayer().sendMessage("You missed "+count+" salaries and you get §6"+this.roundThis(amount)+" "+plugin.moneymark+"§f. Your balance now: §b"+this.roundThis(plugin.econ.getBalance(playername))+" "+plugin.moneymark);
			}
			if(plugin.debug)
			{
				plugin.log.info("Player "+playername+" just joined the game and earned "+amount+" / Skiped:"+count);
			}
			// Resetting after payment keeps the same missed runs from being paid again.
			plugin.configOfflinePlayers.set("Players."+playername+".count", 0);
		}
		plugin.saveOfflinePlayers();
	}
	
	@EventHandler
	public void onPlayerDisconnect(PlayerQuitEvent event)
	{
		if(!plugin.rewardoffline) return;
		String playername = event.getPlayer().getName();
		// From here on the entry exists, so Rewarder counts this player's missed runs; no
		// permission is checked at this point.
		plugin.configOfflinePlayers.set("Players."+playername+".count", 0);
		plugin.saveOfflinePlayers();
		if(plugin.debug) plugin.log.info("Player "+playername+"'s count set to 0");
	}
	
	/**
	 * Rounds to two decimals for display: 3.14159 → 314.159 → 314 → 3.14.
	 */
	double roundThis(double in)
    {
		double out=0;
		out = in*100;
		out = Math.round(out);
		out = out /100;
		return out;
    }

}

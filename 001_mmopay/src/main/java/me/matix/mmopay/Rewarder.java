/*
 * Runs as the repeating salary task that Main schedules on the server thread. Each run pays every
 * online player who has mcmmopay.rewarding their power level × multiplier through Vault. When
 * offline rewards are on, it then adds one to the stored count of each offline player who has an
 * entry, and it saves the file once. PlayerListener pays out and clears those counts when the
 * player rejoins.
 */
package me.matix.mmopay;

import com.gmail.nossr50.api.ExperienceAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Rewarder implements Runnable {
	
	public static Main plugin;
	
	public Rewarder(Main instance) 
	{
		plugin = instance;
    }
	
	@Override
	public void run() {
		if(plugin.debug)
		{
			plugin.log.info("/// Rewarding OnlinePlayers (McMMoPay) ///");
			plugin.log.info(" ");
		}
		Player[] onlineplayers = plugin.getServer().getOnlinePlayers();
		for(Player p : onlineplayers)
		{
			if(p.hasPermission("mcmmopay.rewarding"))
			{
				// For example, power 200 × 0.05 = 10.0.
				double amount = ExperienceAPI.getPowerLevel(p) * plugin.multiplier;
				plugin.econ.depositPlayer(p.getName(), amount);
				if(plugin.debug) plugin.log.info(">> Rewarding Player "+ p.getName() + " amount " + roundBalance(amount) + " Money <<");
				if (plugin.messageplayer) p.sendMessage("You just get §6"+roundBalance(amount)+"§f salary. Your balance now: §b"+roundBalance(plugin.econ.getBalance(p.getName())) +" " + plugin.moneymark);
			}
		}
		if(plugin.debug)
		{
			plugin.log.info(" ");
			plugin.log.info("/// Rewarding OnlinePlayers Done (McMMoPay) ///");
			plugin.log.info(" ");
			plugin.log.info("/// Rewarding OfflinePlayers Done (McMMoPay) ///");
			plugin.log.info(" ");
		}
		if(plugin.rewardoffline)
		{
			OfflinePlayer[] players = plugin.getServer().getOfflinePlayers();
			for(OfflinePlayer p : players)
			{
				// Only players with an entry, created on join or quit, are counted; online players
				// are skipped because they were paid in the loop above.
				if(plugin.configOfflinePlayers.contains("Players."+p.getName()+".count") && p.isOnline() == false)
				{
					int cnt = plugin.configOfflinePlayers.getInt("Players."+p.getName()+".count");
					cnt += 1;
					plugin.configOfflinePlayers.set("Players."+p.getName()+".count", cnt);
					if(plugin.debug) plugin.log.info("Player "+p.getName()+" Count = "+cnt);
				}
			}
			// A single save after the loop writes all the incremented counts at once.
			plugin.saveOfflinePlayers();
		}
		if(plugin.debug)
		{
			plugin.log.info(" ");
			plugin.log.info("/// Rewarding OfflinePlayers Done (McMMoPay) ///");
		}
	}
	
	/**
	 * Same rounding as PlayerListener.roundThis: 10.456 → 1045.6 → 1046 → 10.46.
	 */
	double roundBalance(double in)
    {
		double out=0;
		out = in*100;
		out = Math.round(out);
		out = out /100;
		return out;
    }

}

/*
 * Pays players money through Vault based on their mcMMO power level. On enable it checks that
 * Vault has a registered Economy provider and that mcMMO is loaded, and it disables itself if
 * either is missing. It then registers the join and quit listener, loads config defaults into
 * static fields, opens offliners.yml, and schedules Rewarder to repeat on the server thread.
 * PlayerListener and Rewarder both read these static fields and both write the offline counts in
 * configOfflinePlayers, which are persisted through saveOfflinePlayers.
 */
package me.matix.mmopay;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	/**
	 * Built when the field is initialised, before onEnable runs; its constructor stores this
	 * plugin in a static field that the handlers read.
	 */
	private final PlayerListener playerListener = new PlayerListener(this);
	/**
	 * Minutes between salary runs; setupConfig overwrites the 1 from "Interval" (default 12)
	 * before the task is scheduled.
	 */
	public int interval = 1;
	/**
	 * Payout per power level for online players, e.g. power 500 × 0.05 = 25.
	 */
	public static double multiplier = 0.01;
	public static boolean messageplayer = true;
	public static String moneymark = "PLN";
	public static boolean debug = true;
	public static boolean rewardoffline = true;
	public static double offlinemultiplier = 0.01;

	public static final Logger log = Logger.getLogger("Minecraft");

	private static FileConfiguration config;
	
	/**
	 * Offline store at dataFolder/offliners.yml, keyed "Players.<name>.count".
	 */
	public static File plikOfflinePlayers;
	public static FileConfiguration configOfflinePlayers;

    /**
     * Set by setupEconomy and left null when no provider is found.
     */
    public static Economy econ = null;
	
	@Override
	public void onEnable() { //Uruchomienie Plugina
		// Returning after disablePlugin stops the listener and task from being registered.
		if(!setupEconomy())
		{
			log.info(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		if(!isMcmmo())
		{
			log.info("Plugin dependency mcMMO not found ! - Plugin will be disabled");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		PluginManager pluginManager = this.getServer().getPluginManager();
		pluginManager.registerEvents(this.playerListener, this);
		// Must run before scheduling, because the delay and period use interval; e.g. interval 12
		// gives 20 × 60 × 12 = 14400 ticks.
		this.setupConfig();
		this.setupConfigOfflinePlayers();
		Rewarder rewarder = new Rewarder(this);
		
		// interval is in minutes, the scheduler works in ticks
		Bukkit.getServer().getScheduler()
		  .scheduleSyncRepeatingTask(this, rewarder, 20L*60*interval, 20L*60*interval);
	} 
	
	private void setupConfigOfflinePlayers() {
		
		
	}

	@Override
	public void onDisable() 
	{
		// Cancels the repeating Rewarder task registered in onEnable.
		Bukkit.getScheduler().cancelTasks(this);
	}
	
	private void setupConfig() // Ustawianie configa
	{
		// Re-reads config.yml from disk so that edits made by hand take effect.
		reloadConfig();
		config = getConfig();
		// Each missing key gets a default, and saveConfig then writes it back, so the file ends up
		// listing every option.
		if(!config.contains("Interval")) config.set("Interval", 12);
		if(!config.contains("MoneyMultiplier")) config.set("MoneyMultiplier", 0.05);
		if(!config.contains("MessageToPlayer")) config.set("MessageToPlayer", true);
		if(!config.contains("MoneyMark")) config.set("MoneyMark", "§cPLN");
		if(!config.contains("Debug")) config.set("Debug", true);
		if(!config.contains("RewardOffline")) config.set("RewardOffline", true);
		if(!config.contains("OfflineMultiplier")) config.set("OfflineMultiplier", 0.01);
		this.saveConfig();
		
		interval = config.getInt("Interval");
		multiplier = config.getDouble("MoneyMultiplier");
		messageplayer = config.getBoolean("MessageToPlayer");
		moneymark = config.getString("MoneyMark");
		debug = config.getBoolean("Debug");
		rewardoffline = config.getBoolean("RewardOffline");
		offlinemultiplier = config.getDouble("OfflineMultiplier");
		// The File is created once and reused on later calls.
		if(plikOfflinePlayers == null)
		{
			plikOfflinePlayers = new File(this.getDataFolder(), "offliners.yml");
		}
		// Saving straight after loading writes the store to disk, so the file exists from startup
		// on.
		configOfflinePlayers = YamlConfiguration.loadConfiguration(plikOfflinePlayers);
		saveOfflinePlayers();
	}
	
	/**
	 * Returns true only when the Vault plugin is present and a non-null Economy provider is
	 * registered.
	 */
	private boolean setupEconomy() {
	        if (this.getServer().getPluginManager().getPlugin("Vault") == null) {
	            return false;
	        }
	        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
	        if (rsp == null) {
	            return false;
	        }
	        econ = rsp.getProvider();
	        return econ != null;
	    }
	
	private boolean isMcmmo()
	{
		if(this.getServer().getPluginManager().getPlugin("mcMMO") == null)
		{
			return false;
		}
		return true;
	}
	
    /**
     * Does nothing until setupConfig has set both fields; an IOException is logged, not thrown.
     */
    public void saveOfflinePlayers() {
        if (configOfflinePlayers == null || plikOfflinePlayers == null) {
            return;
        }
        try {
        	configOfflinePlayers.save(plikOfflinePlayers);
        } catch (IOException ex) {
            log.info("[McmmoPay] Could not save config to " + plikOfflinePlayers);
        }
    }
	

}

/*
 * Runs a Bukkit plugin that pays players money on a timer, scaled by their mcMMO power level. On
 * enable it checks that the Vault economy and mcMMO are present and disables itself if either is
 * missing. It then registers the join listener and reads a line-based "Key:value" config file into
 * public static fields, which Rewarder and PlayerListener read directly. It rewrites that file,
 * loads the offline-player counters and schedules Rewarder. The config must be read before
 * scheduling, because the timer period comes from interval.
 */
package me.matix.mmopay;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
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
	 * Created with the plugin but registered only after both dependency checks pass.
	 */
	private final PlayerListener playerListener = new PlayerListener();
	public static int interval = 1;
	public static double multiplier = 0.01;
	public static boolean messageplayer = true;
	public static String moneymark = "PLN";
	public static boolean debug = false;
	public static boolean rewardoffline = false;
	public static double offlinemultiplier = 0.01;
	public static final Logger log = Logger.getLogger("Minecraft");
	public static File plikOfflinePlayers;
	/**
	 * Holds "Players.<name>.count", the number of reward rounds a player missed while offline;
	 * Rewarder raises it and PlayerListener pays it out and resets it.
	 */
	public static FileConfiguration configOfflinePlayers;
	public static Economy econ = null;
	/**
	 * Parallel arrays: index i holds a permission suffix, its online multiplier and its offline
	 * multiplier; only the first adPermCount slots are filled.
	 */
	public static String adPerm[] = new String[8];
	public static double adPermMp[] = new double[8];
	public static double adPermOffMp[] = new double[8];
	public static int adPermCount = 0;
	
	// Colors
	public static final String color_yellow = "§e";
	public static final String color_red = "§c";
	public static final String color_gold = "§6";
	public static final String color_white = "§f";
	
	// Title
	public static final String title = color_yellow+"["+color_red+"McmmoPay"+color_yellow+"]";

	public void onEnable() {
		// Economy is checked first so econ is set before Rewarder or the listener can use it.
		if (!setupEconomy()) {
			log.info(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		if(!isMcmmo()) {
			log.info("Plugin dependency mcMMO not found ! - Plugin will be disabled");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(this.playerListener, this);

		// Must precede the scheduling below, since interval is only known after the file is read.
		setupConfig();
		
		// Interval is in minutes, 1200 ticks per minute
		Rewarder rewarder = new Rewarder(this);
		// Runs on the main server thread; the first reward comes one full interval after enable.
		// Example: interval 5 gives 6000 ticks. Interval 0 gives a period of 0.
		Bukkit
			.getServer()
			.getScheduler()
			.scheduleSyncRepeatingTask(this, rewarder, interval*1200L, interval*1200L);
	}

	public void onDisable() {
		Bukkit.getScheduler().cancelTasks(this);
	}

	static private File config;

	/**
	 * Later lines for the same key override earlier ones, and lines matching no key are skipped. A
	 * missing file is created empty, so every field keeps its default and the full file is then
	 * written out with those defaults.
	 */
	private void setupConfig() {
		config = new File(getDataFolder(), "mmopayconfig.cfg");

		try {

			if (!config.exists()) {
				log.info("Configuration file is missing");
				// mkdir creates only the last directory level; its result is not checked.
				getDataFolder().mkdir();
				config.createNewFile();
				log.info("Configuration file has been created");

			}
			
			try (BufferedReader fread = new BufferedReader(new FileReader(config))) {
			String line;
			
			while ((line = fread.readLine()) != null) {
				
				if(line.startsWith("//")) {
					continue;
				}
				
				if(line.startsWith("Interval:")) {
					// Only the text between the first and second colon is read, so a value
					// containing ':' is cut short; a bad or missing value stops the reading, keeps
					// the values read so far and leaves the file as it is.
					interval = Integer.parseInt(line.split(":")[1]);
				}else if(line.startsWith("MoneyMultiplier:")) {
					multiplier = Double.parseDouble(line.split(":")[1]);
				}else if(line.startsWith("MessageToPlayer:")) {
					messageplayer = Boolean.parseBoolean(line.split(":")[1]);
				}else if(line.startsWith("MoneyMark:")) {
					moneymark = line.split(":")[1];
				}else if(line.startsWith("Debug:")) {
					debug = Boolean.parseBoolean(line.split(":")[1]);
				}else if(line.startsWith("RewardOffline:")) {
					rewardoffline = Boolean.parseBoolean(line.split(":")[1]);
				}else if(line.startsWith("OfflineMultiplier:")) {
					offlinemultiplier = Double.parseDouble(line.split(":")[1]);
				}else if(line.startsWith("P:") && adPermCount < adPerm.length) {
					// "P:" lines past the eighth are ignored, as the 8-slot arrays are full.
					adPermCount++;
					// Example: "P:vippro:0.01:0.005" gives adPerm "vippro", online multiplier 0.01
					// and offline multiplier 0.005.
					adPerm[(adPermCount-1)] = line.split(":")[1];
					adPermMp[(adPermCount-1)] = Double.parseDouble(line.split(":")[2]);
					adPermOffMp[(adPermCount-1)] = Double.parseDouble(line.split(":")[3]);
				}
				
			}
			
			}

			// Write config

			BufferedWriter fwrite = new BufferedWriter(new FileWriter(config));

			fwrite.write("Interval:" + interval + "\n");
			fwrite.write("MoneyMultiplier:" + multiplier + "\n");
			fwrite.write("MessageToPlayer:" + messageplayer + "\n");
			fwrite.write("MoneyMark:" + moneymark + "\n");
			fwrite.write("Debug:" + debug + "\n");
			fwrite.write("RewardOffline:" + rewardoffline + "\n");
			fwrite.write("OfflineMultiplier:" + offlinemultiplier + "\n");
			fwrite.write("// You can add additional permissions\n");
			fwrite.write("// TEMPLATE:\n");
			fwrite.write("// P:<permission_name>:<multiplier_online>:<multiplier_offline>\n");
			fwrite.write("// EXAMPLE:\n");
			fwrite.write("// P:vippro:0.01:0.005\n");
			fwrite.write("// to use this permission write: mcmmopay.additionalperm.vippro\n");
			fwrite.write("// Define below up to 8 additional perms.\n");
			// Only the permissions actually read are written back, after the template comments.
			for(int i=0;i<adPermCount;i++) {
				fwrite.write("P:" + adPerm[i] + ":" + adPermMp[i] + ":" + adPermOffMp[i] + "\n");
			}
			fwrite.close();

		} catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			log.warning("Error while reading configuration file.");
		}
		
		// Generate file for players
		if (plikOfflinePlayers == null) {
			// Set once; later calls reuse the same File.
			plikOfflinePlayers = new File(getDataFolder(), "offliners.yml");
		}
		// The save right after this writes the loaded counters to disk, creating offliners.yml
		// when it is absent.
		configOfflinePlayers = YamlConfiguration.loadConfiguration(plikOfflinePlayers);
		saveOfflinePlayers();
	}
	
	/**
	 * Returns true only when the Vault plugin is loaded, an Economy provider is registered, and
	 * that provider is non-null.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return econ != null;
	}

	private boolean isMcmmo() {
		if(getServer().getPluginManager().getPlugin("mcMMO")==null) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Static so the listener and Rewarder can call it. It does nothing until setupConfig has set
	 * both fields, and a write failure is only logged.
	 */
	public static void saveOfflinePlayers() {
		if (configOfflinePlayers == null || plikOfflinePlayers == null) {
			return;
		}
		try {
			configOfflinePlayers.save(plikOfflinePlayers);
		} catch (IOException ex) {
			log.info("Could not save config to " + plikOfflinePlayers);
		}
	}
}

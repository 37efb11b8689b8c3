// Stand-in for a Minecraft server: loads one plugin beside stand-ins of Vault and mcMMO, then
// takes players joining and quitting and the clock moving on from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.gmail.nossr50.api.ExperienceAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class ConsoleServer implements Server {
	private static final String USAGE = "Usage: join NAME LEVEL [PERMISSION ...] | quit NAME | wait MINUTES | balance NAME | stop";
	private static final long TICKS_A_MINUTE = 20 * 60;

	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, ConsolePlayer> players = new LinkedHashMap<>();
	private final MemoryEconomy economy = new MemoryEconomy();
	private final StringBuilder printed = new StringBuilder();
	private final JavaPlugin plugin;

	/**
	 * Starts a server in folder with the stand-ins named (Vault, mcMMO), then loads and enables the
	 * plugin of a jar or classes folder, its data folder being plugins/NAME.
	 */
	public ConsoleServer(File folder, File pluginPath, String... standIns) throws Exception {
		Bukkit.setServer(this);
		for (String standIn : standIns) {
			// Each named plugin is an empty one, and naming Vault registers the in-memory economy
			// directly, whereas in a real server Vault alone offers no Economy provider until an
			// economy plugin registers one.
			pluginManager.addPlugin(standIn, () -> { });
			if (standIn.equals("Vault")) {
				servicesManager.register(Economy.class, economy);
			}
		}
		File plugins = new File(folder, "plugins");
		plugins.mkdirs();
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginPath.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream pluginYml = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(pluginYml);
		}
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(plugins, description.getName()));
		pluginManager.addPlugin(description.getName(), plugin);
		// An exception from onEnable propagates to the caller here, where Bukkit would catch and
		// log it.
		plugin.onEnable();
	}

	/** Carries out one console line and returns what it printed, messages to players included. */
	public String command(String line) {
		printed.setLength(0);
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "join":
				join(words[1], Integer.parseInt(words[2]), Arrays.asList(words).subList(3, words.length));
				break;
			case "quit":
				quit(players.get(words[1]));
				break;
			case "wait":
				scheduler.advance(Long.parseLong(words[1]) * TICKS_A_MINUTE);
				break;
			case "balance":
				print(words[1] + ": " + economy.getBalance(words[1]));
				break;
			case "stop":
				pluginManager.disablePlugin(plugin);
				break;
			default:
				print(USAGE);
			}
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			print(USAGE);
		}
		return printed.toString();
	}

	private void print(String line) {
		printed.append(line).append('\n');
	}

	private void join(String name, int powerLevel, List<String> permissions) {
		ConsolePlayer player = players.computeIfAbsent(name, ConsolePlayer::new);
		player.permissions = permissions;
		player.online = true;
		ExperienceAPI.setPowerLevel(name, powerLevel);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void quit(ConsolePlayer player) {
		if (player == null) {
			print(USAGE);
			return;
		}
		player.online = false;
		pluginManager.callEvent(new PlayerQuitEvent(player));
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Player[] getOnlinePlayers() {
		return players.values().stream().filter(player -> player.online).toArray(Player[]::new);
	}

	@Override
	public OfflinePlayer[] getOfflinePlayers() {
		return players.values().toArray(new OfflinePlayer[0]);
	}

	/** java -jar stubs.jar PLUGIN_JAR [Vault] [mcMMO], in the server's folder; console lines on standard input. */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: java -jar STUBS_JAR PLUGIN_JAR [Vault] [mcMMO]");
			return;
		}
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		ConsoleServer server = new ConsoleServer(new File("."), new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
			out.print(server.command(line));
		}
		out.print(server.command("stop"));
	}

	private final class ConsolePlayer implements Player {
		private final String name;
		private List<String> permissions;
		private boolean online;

		private ConsolePlayer(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isOnline() {
			return online;
		}

		@Override
		public boolean hasPermission(String permission) {
			// Only permissions listed on join count; none come from operator status or plugin.yml
			// defaults as they would in Bukkit.
			return permissions.contains(permission);
		}

		@Override
		public void sendMessage(String message) {
			print("[" + name + "] " + message);
		}
	}

	/** The economy that the Vault stand-in provides: balances by player name, starting at 0. */
	private static final class MemoryEconomy implements Economy {
		private final Map<String, Double> balances = new HashMap<>();

		@Override
		public void depositPlayer(String playerName, double amount) {
			balances.merge(playerName, amount, Double::sum);
		}

		@Override
		public double getBalance(String playerName) {
			return balances.getOrDefault(playerName, 0.0);
		}
	}
}

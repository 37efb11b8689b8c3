/*
 * Runs the plugin compiled into target/classes in a console server, one per test in a fresh
 * temporary folder, and drives it with join, quit, wait, balance and stop lines. Tests check the
 * text a command printed, a balance, or config.yml and offliners.yml reloaded from
 * plugins/McmmoPay. The numbers expect a salary of power level × MoneyMultiplier every Interval
 * minutes for holders of mcmmopay.rewarding, by default 0.05 every 12 minutes, and back pay of
 * missed runs × level × OfflineMultiplier.
 */
package me.matix.mmopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

/** Part 001 as the stand-in server runs it, loaded through plugin.yml from target/classes. */
public class McmmoPayTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConsoleServer server;

	/**
	 * Enables the plugin at once, so a config.yml meant to be read on enable must be written
	 * before this call, as the settings tests do.
	 */
	private void start(String... standIns) throws Exception {
		server = new ConsoleServer(folder.getRoot(), new File("target/classes"), standIns);
	}

	private File dataFile(String name) {
		return new File(folder.getRoot(), "plugins/McmmoPay/" + name);
	}

	private FileConfiguration offliners() {
		return YamlConfiguration.loadConfiguration(dataFile("offliners.yml"));
	}

	@Test
	public void enabledWithVaultAndMcmmoPaysEveryInterval() throws Exception {
		start("Vault", "mcMMO");
		server.command("join alice 100 mcmmopay.rewarding");
		// Eleven minutes is one short of the 12-minute interval, so nothing is paid yet; the next
		// minute brings the first run, 100 × 0.05 = 5.0, and 12 more minutes the second, 10.0.
		server.command("wait 11");
		assertEquals("alice: 0.0\n", server.command("balance alice"));
		server.command("wait 1");
		assertEquals("alice: 5.0\n", server.command("balance alice"));
		server.command("wait 12");
		assertEquals("alice: 10.0\n", server.command("balance alice"));
	}

	@Test
	public void withoutMcmmoOrEconomyItDisablesItselfAndPaysNothing() throws Exception {
		// Each pass has only one of the two; Vault alone still registers the economy. Both passes
		// share the folder, so the second pass also shows the first wrote no config.yml.
		for (String onlyStandIn : new String[] { "Vault", "mcMMO" }) {
			start(onlyStandIn);
			server.command("join alice 100 mcmmopay.rewarding");
			server.command("wait 12");
			assertEquals("alice: 0.0\n", server.command("balance alice"));
			assertFalse(dataFile("config.yml").exists());
		}
	}

	@Test
	public void settingsKeepWhatIsSetAndAddEachMissingDefault() throws Exception {
		dataFile("").mkdirs();
		// Both keys must survive enabling: the salary below is 100 × 0.1 = 10.0 after two minutes.
		Files.writeString(dataFile("config.yml").toPath(), "Interval: 2\nMoneyMultiplier: 0.1\n");
		start("Vault", "mcMMO");
		FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
		assertEquals(2, config.getInt("Interval"));
		assertEquals(0.1, config.getDouble("MoneyMultiplier"), 0);
		assertEquals("§cPLN", config.getString("MoneyMark"));
		assertTrue(config.getBoolean("MessageToPlayer") && config.getBoolean("Debug") && config.getBoolean("RewardOffline"));
		assertEquals(0.01, config.getDouble("OfflineMultiplier"), 0);
		assertTrue(dataFile("offliners.yml").exists());
		server.command("join alice 100 mcmmopay.rewarding");
		server.command("wait 2");
		assertEquals("alice: 10.0\n", server.command("balance alice"));
	}

	@Test
	public void salaryIsPowerLevelTimesMultiplierForPlayersWithThePermission() throws Exception {
		start("Vault", "mcMMO");
		server.command("join alice 300 mcmmopay.rewarding");
		server.command("join bob 300");
		// The wait prints only alice's message, 300 × 0.05 = 15.0, because bob lacks
		// mcmmopay.rewarding.
		assertEquals("[alice] You just get §615.0§f salary. Your balance now: §b15.0 §cPLN\n", server.command("wait 12"));
		assertEquals("bob: 0.0\n", server.command("balance bob"));
	}

	@Test
	public void eachRunCountsOneForEveryKnownPlayerWhoIsOffline() throws Exception {
		start("Vault", "mcMMO");
		server.command("join alice 300 mcmmopay.rewarding");
		server.command("join bob 300 mcmmopay.rewarding");
		server.command("quit alice");
		// Two 12-minute runs pass with alice offline, so she counts 2; bob stayed online and
		// counts 0.
		server.command("wait 24");
		assertEquals(2, offliners().getInt("Players.alice.count"));
		assertEquals(0, offliners().getInt("Players.bob.count"));
	}

	@Test
	public void returningPlayerGetsBackPayForTheMissedRuns() throws Exception {
		start("Vault", "mcMMO");
		server.command("join alice 500 mcmmopay.rewarding");
		assertTrue(offliners().contains("Players.alice.count"));
		server.command("quit alice");
		// Runs at 12, 24 and 36 minutes give back pay of 3 × 500 × 0.01 = 15.0, paid during the
		// join event, so it shows in the join command's own output.
		server.command("wait 36");
		assertEquals("[alice] You missed 3 salaries and you get §615.0 §cPLN§f. Your balance now: §b15.0 §cPLN\n",
				server.command("join alice 500 mcmmopay.rewarding"));
		assertEquals(0, offliners().getInt("Players.alice.count"));
	}

	@Test
	public void quitSetsTheCountToZeroWhateverThePermission() throws Exception {
		start("Vault", "mcMMO");
		server.command("join bob 300");
		server.command("quit bob");
		server.command("wait 12");
		server.command("join bob 300");
		// Rejoining without mcmmopay.rewarding pays nothing and leaves the one missed run counted.
		assertEquals(1, offliners().getInt("Players.bob.count"));
		server.command("quit bob");
		assertEquals(0, offliners().getInt("Players.bob.count"));
		assertEquals("bob: 0.0\n", server.command("balance bob"));
	}

	@Test
	public void withoutRewardOfflineNoCountIsKept() throws Exception {
		dataFile("").mkdirs();
		Files.writeString(dataFile("config.yml").toPath(), "RewardOffline: false\n");
		start("Vault", "mcMMO");
		server.command("join alice 300 mcmmopay.rewarding");
		server.command("quit alice");
		server.command("wait 12");
		assertFalse(offliners().contains("Players"));
	}

	@Test
	public void afterDisableTheSalaryTaskNoLongerRuns() throws Exception {
		start("Vault", "mcMMO");
		server.command("join alice 100 mcmmopay.rewarding");
		// Here stop only calls onDisable and the scheduler keeps every task, so a balance still at
		// 0 shows the plugin cancels its own task.
		server.command("stop");
		server.command("wait 24");
		assertEquals("alice: 0.0\n", server.command("balance alice"));
	}
}

/*
 * Runs the plugin compiled into target/classes in a console server and checks its settings file
 * mmopayconfig.cfg, written as Key:value lines, together with extra permission tiers. Each test
 * writes any settings before start, then drives join, quit, wait, balance and stop lines and
 * checks printed text, balances, the rewritten file or offliners.yml. The expected numbers follow
 * defaults of a 1-minute interval and power level × 0.01 per run for holders of
 * mcmmopay.rewarding, with a tier's multiplier taking over for a player holding
 * mcmmopay.additionalperm.NAME.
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

/** Part 002 as the stand-in server runs it, loaded through plugin.yml from target/classes. */
public class McmmoPayTest {
	/**
	 * Two tier lines: name, then salary multiplier, then offline multiplier, as the payouts below
	 * show; gold pays level × 1.0, and vip pays level × 0.5 online and × 0.2 for missed runs.
	 */
	private static final String TIERS = "P:gold:1.0:0.5\nP:vip:0.5:0.2\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConsoleServer server;

	/** Starts the server with mmopayconfig.cfg holding settings, or with none when settings is null. */
	private void start(String settings, String... standIns) throws Exception {
		if (settings != null) {
			// The data folder does not exist yet, because the server creates only the plugins
			// folder.
			settingsFile().getParentFile().mkdirs();
			Files.writeString(settingsFile().toPath(), settings);
		}
		server = new ConsoleServer(folder.getRoot(), new File("target/classes"), standIns);
	}

	private File settingsFile() {
		return new File(folder.getRoot(), "plugins/McmmoPay/mmopayconfig.cfg");
	}

	private FileConfiguration offliners() {
		return YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "plugins/McmmoPay/offliners.yml"));
	}

	@Test
	public void enabledWithVaultAndMcmmoPaysEveryInterval() throws Exception {
		start(null, "Vault", "mcMMO");
		server.command("join alice 300 mcmmopay.rewarding");
		server.command("wait 2");
		// Two 1-minute runs at 300 × 0.01 = 3.0 each.
		assertEquals("alice: 6.0\n", server.command("balance alice"));
	}

	@Test
	public void withoutVaultOrMcmmoItDisablesItselfAndPaysNothing() throws Exception {
		for (String onlyStandIn : new String[] { "Vault", "mcMMO" }) {
			start(null, onlyStandIn);
			server.command("join alice 300 mcmmopay.rewarding");
			server.command("wait 2");
			assertEquals("alice: 0.0\n", server.command("balance alice"));
			// In each pass a plugin that disabled itself must not have written its settings file.
			assertFalse(settingsFile().exists());
		}
	}

	@Test
	public void missingSettingsAreCreatedWithDefaultsAndTemplate() throws Exception {
		start(null, "Vault", "mcMMO");
		String written = Files.readString(settingsFile().toPath());
		assertTrue(written.startsWith("Interval:1\nMoneyMultiplier:0.01\nMessageToPlayer:true\nMoneyMark:PLN\nDebug:false\nRewardOffline:false\nOfflineMultiplier:0.01\n"));
		assertTrue(written.endsWith("// P:vippro:0.01:0.005\n// to use this permission write: mcmmopay.additionalperm.vippro\n// Define below up to 8 additional perms.\n"));
	}

	@Test
	public void settingsAreReadByPrefixAndWrittenBackWithTheirTiers() throws Exception {
		// Lines are read by key prefix: Interval 3 and MoneyMark USD are kept, missing keys get
		// their defaults, and the tier lines are written back after the template.
		start("// old settings\nInterval:3\nMoneyMark:USD\nunknown line\n" + TIERS, "Vault", "mcMMO");
		String written = Files.readString(settingsFile().toPath());
		assertTrue(written.startsWith("Interval:3\nMoneyMultiplier:0.01\n"));
		assertTrue(written.contains("\nMoneyMark:USD\n"));
		assertTrue(written.endsWith("perms.\n" + TIERS));
		server.command("join alice 100 mcmmopay.rewarding");
		// With Interval 3, two minutes pay nothing and the third minute pays 100 × 0.01 = 1.0.
		server.command("wait 2");
		assertEquals("alice: 0.0\n", server.command("balance alice"));
		server.command("wait 1");
		assertEquals("alice: 1.0\n", server.command("balance alice"));
	}

	@Test
	public void salaryUsesTheFirstExtraPermissionThePlayerHolds() throws Exception {
		start(TIERS, "Vault", "mcMMO");
		server.command("join alice 100 mcmmopay.rewarding mcmmopay.additionalperm.vip");
		// bob is given vip before gold, yet is paid 100 × 1.0 = 100.0, so the tier used is the
		// first one in the settings file, gold, not the first permission given.
		server.command("join bob 100 mcmmopay.rewarding mcmmopay.additionalperm.vip mcmmopay.additionalperm.gold");
		// carol falls back to the default rate, 100 × 0.01 = 1.0; dave lacks mcmmopay.rewarding
		// and gets nothing.
		server.command("join carol 100 mcmmopay.rewarding");
		server.command("join dave 100");
		// The assertion expects alice's two messages before bob's, matching the join order in
		// which the server lists online players.
		assertTrue(server.command("wait 1").startsWith("[alice] §e[§cMcmmoPay§e]You just get §650.0§f salary. (50.0% of your mcMMO Power Level)\n"
				+ "[alice] §e[§cMcmmoPay§e]Your balance now: §b50.0 PLN§f (Next reward in 1 minutes)\n[bob]"));
		assertEquals("bob: 100.0\n", server.command("balance bob"));
		assertEquals("carol: 1.0\n", server.command("balance carol"));
		assertEquals("dave: 0.0\n", server.command("balance dave"));
	}

	@Test
	public void offlinePlayersAreCountedOnlyWithRewardOffline() throws Exception {
		start(null, "Vault", "mcMMO");
		server.command("join alice 100 mcmmopay.rewarding");
		server.command("quit alice");
		server.command("wait 2");
		assertFalse(offliners().contains("Players"));
		// A second server in the same folder; this settings file overwrites the one the first
		// server wrote and turns RewardOffline on.
		start("RewardOffline:true\n", "Vault", "mcMMO");
		server.command("join alice 100 mcmmopay.rewarding");
		server.command("join bob 100 mcmmopay.rewarding");
		server.command("quit alice");
		server.command("wait 2");
		// Two 1-minute runs pass with alice away, while bob stays online.
		assertEquals(2, offliners().getInt("Players.alice.count"));
		assertEquals(0, offliners().getInt("Players.bob.count"));
	}

	@Test
	public void returningPlayerGetsBackPayAtTheExtraPermissionsOfflineRate() throws Exception {
		start("RewardOffline:true\n" + TIERS, "Vault", "mcMMO");
		server.command("join alice 100 mcmmopay.rewarding mcmmopay.additionalperm.vip");
		server.command("quit alice");
		server.command("wait 2");
		// Back pay uses vip's offline multiplier: 2 missed runs × 100 × 0.2 = 40.0.
		assertEquals("[alice] §e[§cMcmmoPay§e]You missed 2 salaries and you get §640.0 PLN§f. (50.0%)\n"
				+ "[alice] §e[§cMcmmoPay§e]Your balance now: §b40.0 PLN\n",
				server.command("join alice 100 mcmmopay.rewarding mcmmopay.additionalperm.vip"));
		assertEquals(0, offliners().getInt("Players.alice.count"));
	}

	@Test
	public void afterDisableTheSalaryTaskNoLongerRuns() throws Exception {
		start(null, "Vault", "mcMMO");
		server.command("join alice 100 mcmmopay.rewarding");
		// Stopping only runs onDisable and leaves the scheduler's tasks in place, so the unchanged
		// balance shows the plugin cancels its own task.
		server.command("stop");
		server.command("wait 2");
		assertEquals("alice: 0.0\n", server.command("balance alice"));
	}
}

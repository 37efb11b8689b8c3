// Stand-in for Vault's economy API, which an economy plugin provides.
package net.milkbowl.vault.economy;

public interface Economy {
	void depositPlayer(String playerName, double amount);

	double getBalance(String playerName);
}

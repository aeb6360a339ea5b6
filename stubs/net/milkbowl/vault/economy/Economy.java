// Stand-in for Vault's Economy: the members the plug-in calls.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
	double getBalance(Player player);
	/**
	 * This returns nothing here; Vault's withdrawPlayer returns an EconomyResponse.
	 */
	void withdrawPlayer(Player player, double amount);
	String currencyNamePlural();
}

// An in-memory stand-in for an economy plug-in behind Vault: a balance a player.
package console;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

public class MemoryEconomy implements Economy {
	private final Map<String, Double> balances = new HashMap<>();

	public void setBalance(Player player, double balance) {
		balances.put(player.getName(), balance);
	}

	@Override
	public double getBalance(Player player) {
		return balances.getOrDefault(player.getName(), 0.0);
	}

	/**
	 * Vault's withdrawPlayer returns an EconomyResponse; this one returns nothing and lets a
	 * balance go below zero.
	 */
	@Override
	public void withdrawPlayer(Player player, double amount) {
		balances.put(player.getName(), getBalance(player) - amount);
	}

	@Override
	public String currencyNamePlural() {
		return "Dollars";
	}
}

// Stand-in for Bukkit's Action: how a player interacts.
package org.bukkit.event.block;

public enum Action {
	/**
	 * Bukkit also has LEFT_CLICK_BLOCK, the air clicks and PHYSICAL.
	 */
	RIGHT_CLICK_BLOCK
}

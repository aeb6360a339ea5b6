// Stand-in for Bukkit's Material: the block types the console places.
package org.bukkit;

public enum Material {
	AIR, STONE, SIGN
}

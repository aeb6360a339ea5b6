// Stand-in for Bukkit's Sign: the state of a sign block (its lines stay on the Block).
package org.bukkit.block;

public class Sign {
}

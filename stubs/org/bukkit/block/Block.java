// Stand-in for Bukkit's Block: a position in a world with its material and, as a sign, its lines.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private String[] lines = {};

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public Location getLocation() { return new Location(world, x, y, z); }
	public Material getType() { return type; }
	public void setType(Material type) { this.type = type; }
	public String[] getLines() { return lines; }
	public void setLines(String[] lines) { this.lines = lines; }

	/** A Sign for a sign block; any other block is its own state. */
	public Object getState() {
		return type == Material.SIGN ? new Sign() : this;
	}
}

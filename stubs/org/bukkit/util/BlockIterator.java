// Stand-in for Bukkit's BlockIterator: the blocks along a player's line of sight, from the eye
// block outwards, nearest first, up to the given distance.
package org.bukkit.util;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockIterator implements Iterator<Block> {
	private final Player player;
	private final int maxDistance;
	private int distance;

	public BlockIterator(Player player, int maxDistance) {
		this.player = player;
		this.maxDistance = maxDistance;
	}

	@Override
	public boolean hasNext() {
		return distance <= maxDistance;
	}

	@Override
	public Block next() {
		Location eye = player.getEyeLocation();
		int[] facing = player.getFacing();
		// This steps whole blocks along getFacing, while Bukkit traces the exact ray.
		Block block = eye.getWorld().getBlockAt(new Location(eye.getWorld(), eye.getX() + facing[0] * distance,
				eye.getY() + facing[1] * distance, eye.getZ() + facing[2] * distance));
		distance++;
		return block;
	}
}

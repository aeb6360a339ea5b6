// Stand-in for Bukkit's World: blocks by whole-number position, kept in a file of the server's
// folder between runs ("x y z TYPE line|line" a block).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final String name;
	private final File file;
	private final Map<String, Block> blocks = new HashMap<>();

	public World(String name, File file) throws IOException {
		this.name = name;
		this.file = file;
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath())) {
				String[] words = line.split(" ", 5);
				Block block = getBlockAt(Integer.parseInt(words[0]), Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				block.setType(Material.valueOf(words[3]));
				block.setLines(words[4].split("\\|", -1));
			}
		}
	}

	public String getName() { return name; }

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new Block(this, x, y, z));
	}

	public Block getBlockAt(Location location) {
		return getBlockAt((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
	}

	/**
	 * Writes the plain text file the constructor reads, keeping only blocks other than AIR;
	 * Bukkit's World.save writes the world's own save data instead.
	 */
	public void save() throws IOException {
		List<String> lines = new ArrayList<>();
		for (Map.Entry<String, Block> entry : blocks.entrySet()) {
			if (entry.getValue().getType() != Material.AIR) {
				lines.add(entry.getKey() + " " + entry.getValue().getType() + " " + String.join("|", entry.getValue().getLines()));
			}
		}
		Files.write(file.toPath(), lines);
	}
}

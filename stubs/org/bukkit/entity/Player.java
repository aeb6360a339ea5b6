// Stand-in for Bukkit's Player: a name, a UUID fixed by the name, op and granted permission nodes,
// an eye position and a facing (a step per axis).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final Set<String> permissions = new HashSet<>();
	private boolean op;
	private Location eye;
	private int[] facing = {0, 0, 1};

	public Player(Server server, String name) {
		super(server, name);
		this.eye = new Location(server.getWorld("world"), 0, 0, 0);
	}

	/**
	 * The UUID comes from the name bytes alone, so a name keeps its UUID across runs, unlike an
	 * online-mode server, which takes it from the account.
	 */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(getName().getBytes(StandardCharsets.UTF_8));
	}

	public boolean isOp() { return op; }
	public void setOp(boolean op) { this.op = op; }
	public void addPermission(String node) { permissions.add(node); }

	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public boolean performCommand(String command) {
		return server.dispatchCommand(this, command);
	}

	public Location getEyeLocation() { return eye; }
	public int[] getFacing() { return facing; }

	public void look(Location eye, int... facing) {
		this.eye = eye;
		this.facing = facing;
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {
		public void sendMessage(BaseComponent component) {
			Player.this.sendMessage(component.toLegacyText());
		}
	}
}

// Stand-in for the Bukkit API (not served by any registry here): a player of the stand-in server,
// whose messages are printed with the player's name in front and the colour codes left out.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions;
	private final Location location;
	private final PrintStream out;

	public Player(String name, Set<String> permissions, Location location, PrintStream out){
		this.name = name;
		this.permissions = permissions;
		this.location = location;
		this.out = out;
	}

	public String getName(){
		return name;
	}

	public String getDisplayName(){
		return name;
	}

	public void sendMessage(String message){
		out.println(name + ": " + message.replaceAll("§.", ""));
	}

	public boolean hasPermission(String node){
		return permissions.contains(node);
	}

	public Location getLocation(){
		return location;
	}
}

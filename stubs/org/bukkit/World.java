// Stand-in for the Bukkit API (not served by any registry here): the server's one world.
package org.bukkit;

public class World {
	final String name;

	World(String name){
		this.name = name;
	}
}

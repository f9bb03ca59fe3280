// Stand-in for the Bukkit API (not served by any registry here): only the members that MainFile calls.
package org.bukkit;

public final class Bukkit {
	static Server server;

	public static Server getServer(){
		return server;
	}

	public static World getWorld(String name){
		return server.getWorld(name);
	}
}

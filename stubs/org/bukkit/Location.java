// Stand-in for the Bukkit API (not served by any registry here): MainFile only makes and keeps
// locations, and reads nothing from them.
package org.bukkit;

public class Location {
	public Location(World world, double x, double y, double z){
	}
}

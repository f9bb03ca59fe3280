/*
 * Runs a ten-slot help-ticket queue for a Bukkit server: players file tickets with the ModCall
 * command, and staff with the admin permission handle them through duty, check, done and statues.
 * Each Issue slot's staff string holds its state: "null" for an empty slot, "none" for an open
 * ticket with nobody assigned, or else the assigned staff name. staffMembers holds free on-duty
 * staff and takenStaff holds those with a ticket; reportIssue moves a name from the first list to
 * the second, and Done or a logoff removes it again. New tickets are also appended to tickets.log
 * in the plugin's data folder.
 */
package com.Velnevan.ModCall;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class MainFile extends JavaPlugin{
	/**
	 * Free on-duty staff; reportIssue hands each ticket to the name at index 0, so the list works
	 * as a first-come queue.
	 */
	public List<String> staffMembers = new ArrayList<String>();
	public List<String> takenStaff = new ArrayList<String>(); 
	/**
	 * Slot where the search for the next free slot starts; ModCall moves it past occupied slots
	 * and again after each new ticket.
	 */
	public int ID;
	/**
	 * onEnable fills every slot with a blank Issue, so lookups call getStaff on each element
	 * without null checks.
	 */
	public Issue[] issueArray = new Issue[10];
	DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	/**
	 * Set in onEnable; logTicket appends each new ticket here.
	 */
	File saveTo;

	public void onEnable(){
		this.saveDefaultConfig();
		getServer().getPluginManager().registerEvents(new logoff(),this);
		this.ID = 0;
		staffMembers.clear();
		getServer().getLogger().info("ModCall is enabled, initalizing ticked compasitor");
		// Blank slots have an empty name, so the Issue constructor skips logging them and saveTo
		// need not be set yet.
		for (int i = 0; i < this.issueArray.length; i ++){
			issueArray[i] = new Issue(i,"","","null");
		}
		getServer().getLogger().info("ModCall has initalized ticked compasitor");
		// A metrics failure is ignored so the plugin still enables.
		try {
			MetricsLite metrics = new MetricsLite(this);
			metrics.start();

		} catch (IOException e) {
		}
		saveTo = new File(getDataFolder(),"tickets.log");
		if(!saveTo.exists()){
			try {
				saveTo.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void onDisable(){

	}

	/**
	 * Opens the file in append mode for each line, so earlier entries are kept across restarts;
	 * write errors are only printed.
	 */
	public void logTicket(String line) {
		try {
			FileWriter fw = new FileWriter(saveTo,true);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(line);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unmatched command, or an admin-only branch reached without permission or from a
	 * non-player where a player is needed, falls through to return false.
	 */
	public boolean onCommand(CommandSender sender,Command cmd,final String label,final String[] args){
		if(cmd.getName().equalsIgnoreCase("statues")){
			if((sender.hasPermission("modcall.admin")||(sender.hasPermission("staffcall.admin")))){
				// Admins are matched by the staff field, so this finds the ticket they hold, not
				// one they filed.
				for(int i = 0 ; i < issueArray.length;i++ ){
					if(issueArray[i].getStaff().equalsIgnoreCase(sender.getName())){
						sender.sendMessage("§2[§aModCall§2] §eYour assigned ticket: " + i );
						return true;
					}
				}
				sender.sendMessage("§2[§aModCall§2] §eYou're currently not assigned a ticket");
			}else{
				for(int i = 0 ; i < issueArray.length; i++){
					if(issueArray[i].getName().equalsIgnoreCase(sender.getName())){
						// The number after the slot is the count of unassigned tickets from
						// getOpenTickets.
						sender.sendMessage("§2[§aModCall§2] §eYour ticket: " + i + " number id queue: " + getOpenTickets());
						return true;
					}
				}
				sender.sendMessage("§2[§aModCall§2] §eYou have no tickets in queue!");
			}
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("mods")){
			sender.sendMessage("§2--- §aStaff Online To Help You §2---");
			for(int i = 0; i < staffMembers.size();i++){
				sender.sendMessage(staffMembers.get(i));
			}
			sender.sendMessage("§2[§aModCall§2] §eNumber of staff online: " + staffMembers.size());
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("check")){
			if((sender.hasPermission("modcall.admin")||(sender.hasPermission("staffcall.admin")))){
				// A non-numeric ID, an index outside 0 to 9 and a console sender all throw inside
				// this try and get the same reply.
				if(args.length >= 1){
					try{
						getTicket(Integer.parseInt(args[0]),(Player)sender);
					}catch(Exception e){
						sender.sendMessage("§2[§aModCall§2] §eSomethings wrong... correct/valid ID?");
					}
				}else{
					getqueTicket((Player)sender);
				}
				return true;
			}
		}
		if(cmd.getName().equalsIgnoreCase("ModCall")){
			if(args.length < 1){
				sender.sendMessage("§2[§aModCall§2] §eYou need to include a message!");
			}else{
				// allowed rejects a sender whose name, ignoring case, is already the owner of any
				// slot.
				if(allowed(sender.getName())){
					// Slots are used round-robin, skipping those that still hold a ticket, so the
					// eleventh ticket goes back into slot 0 once that slot's ticket is done.
					for(int i = 0; i < issueArray.length && !issueArray[ID].getStaff().equals("null"); i++){
						ID = (ID + 1) % issueArray.length;
					}
					if(!issueArray[ID].getStaff().equals("null")){
						sender.sendMessage("§2[§aModCall§2] §eThe queue is full, try again later!");
						return true;
					}
					issueArray[ID] = new Issue(ID,formatReason(args),sender.getName(),"none");
					if(sender instanceof Player){
						issueArray[ID].setLocation(((Player)sender).getLocation());
					}
					issueArray[ID].setDate(df.format(Calendar.getInstance().getTime()));
					// Gives the ticket straight to the first free staff member, or leaves it open
					// as "none" when nobody is on duty.
					reportIssue(ID);
					// Moves the start point one past the new slot, wrapping from 9 to 0; for
					// example, with slots 0 to 2 busy and ID at 1, the loop above steps to 3, the
					// ticket goes there and ID ends at 4.
					if(ID >= 9){
						ID = 0;
					}else{
						ID++;
					}
					sender.sendMessage("§2[§aModCall§2] §eYour request has been added to the queue! Tickets in queue: " + this.getOpenTickets());
				}else{
					sender.sendMessage("§2[§aModCall§2] §eYou already have a ticket in queue!");
				}
			}
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("duty")){
			if((sender.hasPermission("modcall.admin")||(sender.hasPermission("staffcall.admin")))){
				if(sender instanceof Player){
					Player staffPlayer = (Player) sender;
					// A member holding a ticket stays off the list until Done or logoff.
					if(takenStaff.contains(staffPlayer.getName())){
						sender.sendMessage("§2[§aModCall§2] §eYou still have a ticket assigned!");
						return true;
					}
					// contains is case-sensitive, while the removal loop below matches ignoring
					// case.
					if(staffMembers.contains(staffPlayer.getName())){
						for(int i = 0; i < staffMembers.size(); i++){
							if(staffMembers.get(i).equalsIgnoreCase(staffPlayer.getName())){
								staffMembers.remove(i);
								sender.sendMessage("§2[§aModCall§2] §eYou've been removed from being online");
								return true;
							}
						}
						return true;
					}else{
						staffMembers.add(staffPlayer.getName());
						sender.sendMessage("§2[§aModCall§2] §eYou've been marked as online");
						Bukkit.getServer().broadcastMessage("§2[§aModCall§2] §e " + staffPlayer.getDisplayName() + " §eis now on duty!");
						// assignFirstOpen goes through reportIssue, which gives the ticket to the
						// front of staffMembers, not necessarily this player.
						if(getOpenTickets() > 0){
							assignFirstOpen(staffPlayer);
						}
						getqueTicket(staffPlayer);
						return true;
					}
				}
			}
		}
		if(cmd.getName().equalsIgnoreCase("done")){
			if((sender.hasPermission("modcall.admin")||(sender.hasPermission("staffcall.admin")))){
				// Stays "none" when the slot was empty, held an open ticket or the ID failed to
				// parse, and then nobody is put back on duty below.
				String staff = "none";
				try{
					if(issueArray[Integer.parseInt(args[0])].getStaff().equals("null")){
						sender.sendMessage("§2[§aModCall§2] §eThat ticket does not exist.");
					}else{
						sender.sendMessage("§2[§aModCall§2] §eTicket " +args[0]+ " marked as done.");
						staff = issueArray[Integer.parseInt(args[0])].getStaff();
					}
					// Done also runs for an empty slot; for an assigned one it drops the staff
					// member from takenStaff before the code below re-adds them to staffMembers.
					issueArray[Integer.parseInt(args[0])].Done(sender.getName());
				}catch (Exception e){
					sender.sendMessage("§2[§aModCall§2] §eSomethings wrong... correct/valid ID?");
				}
				// Closing a ticket puts its staff member back on the on-duty list, since reportIssue
				// had taken them off it, and hands out the first open ticket.
				if(staffMembers.contains(staff) || staff.equals("none")){
					for(int i = 0; i < staffMembers.size(); i++){
						if(staffMembers.get(i).equalsIgnoreCase(staff)){
							break;
						}
					}
				}else{
					Player staffPlayer = getServer().getPlayer(staff);
					staffMembers.add(staff);
					staffPlayer.sendMessage("§2[§aModCall§2] §eYou've been marked as back online");
					if(getOpenTickets() > 0){
						assignFirstOpen(staffPlayer);
					}
					getqueTicket(staffPlayer);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists every occupied slot, open ones included with staff shown as "none".
	 */
	public void getqueTicket(Player player){
		player.sendMessage("§e-- Tickets ---");
		for(int i = 0;i<issueArray.length;i++){
			if(!issueArray[i].getStaff().equalsIgnoreCase("null")){
				player.sendMessage("ID: "+i+" Staff member: "+issueArray[i].getStaff()+" Player: "+issueArray[i].getName());
			}
		}
	}

	/**
	 * Counts only unassigned tickets; empty and assigned slots are not included.
	 */
	public int getOpenTickets(){
		int count = 0;
		for(int i =0; i< issueArray.length;i++){
			if(issueArray[i].getStaff().equalsIgnoreCase("none")){
				count = count + 1;
			}
		}
		return count;
	}

	/*
	 * Methods
	 */
	public String formatReason(String[] words){
		// Puts a space after each word, so {"help","me"} gives "help me " with a trailing space.
		String result = "";
		for(int i = 0; i < words.length; i++){
			result +=words[i] + " ";
		}
		return result;
	}

	/**
	 * The lowest-numbered open ticket goes to reportIssue, which chooses the staff member itself.
	 */
	public void assignFirstOpen(Player player){
		for(int i=0;i < issueArray.length;i++){
			if(issueArray[i].getStaff().equalsIgnoreCase("none")){
				reportIssue(i);
				break;
			}
		}
	}


	/**
	 * id must be a slot holding a ticket.
	 */
	public void reportIssue(int id){
		if((staffMembers.size()) == 0){
			issueArray[id].setStaff("none");
		}else{
			String staffMember = staffMembers.get(0);
			Player staffPlayer = getServer().getPlayer(staffMember);
			// An offline owner makes getPlayer return null; the resulting exception is swallowed
			// so the assignment still completes.
			try{
				Player iNeedHelp = getServer().getPlayer(issueArray[id].getName());
				iNeedHelp.sendMessage("§2[§aModCall§2] §eYour ticket has been assigned to: "+staffMember);
			}catch(Exception e){

			}
			staffPlayer.sendMessage( "§e --- New §2[§aModCall§2] §eTicket -- ");
			staffPlayer.sendMessage("§c You have ID: " + issueArray[id].getID());
			staffPlayer.sendMessage("§c Description: " + issueArray[id].getIssue());
			staffPlayer.sendMessage("§c Player: " + issueArray[id].getName());
			staffPlayer.sendMessage("§c Date: " + issueArray[id].getDate());
			// Compares references, which matches because staffMember is the very element read from
			// index 0.
			for (int i = 0; i < staffMembers.size();i++){
				if(staffMembers.get(i) == staffMember){
					staffMembers.remove(i);
				}
			}
			// The name now sits in takenStaff and not staffMembers, which duty, mods and logoff
			// depend on.
			issueArray[id].setStaff(staffMember);
			takenStaff.add(staffMember);
		}
	}

	public boolean allowed(String name){
		for(int i = 0; i < issueArray.length;i++){
			if(issueArray[i].getName().equalsIgnoreCase(name)){
				return false;
			}
		}
		return true;
	}

	/**
	 * No range check here; an id outside 0 to 9 throws, which the check command catches.
	 */
	public void getTicket(int id, Player player){

		player.sendMessage("§e --- §2[§aModCall§2] §eTicket -- ");
		player.sendMessage("§c ID: " + issueArray[id].getID());
		player.sendMessage("§c Description: " + issueArray[id].getIssue());
		player.sendMessage("§c Player: " + issueArray[id].getName());
		player.sendMessage("§c Staff Member: " + issueArray[id].getStaff());
		player.sendMessage("§c Date: " + issueArray[id].getDate());
		if(getServer().getPlayer(issueArray[id].getName()) != null){
			player.sendMessage("§c Player: §3ONLINE ");
		}else{
			player.sendMessage("§c Player: OFFLINE");
		}
	}

	/**
	 * Inner rather than static so the constructor and Done can reach logTicket and takenStaff on
	 * the plugin.
	 */
	public class Issue {
		int ID;
		String reason;
		boolean stat;
		String name;
		String staff;
		Location location;
		String date;

		public Issue(int ID, String Reason, String Name,String staff){
			this.ID = ID;
			reason = Reason;
			stat = false;
			name = Name;
			this.staff = staff;
			// Placeholder at the origin of the world named "world" until ModCall stores the
			// sender's position.
			this.location = new Location(Bukkit.getWorld("world"), 0, 0, 0);

			this.date = "0";
			// Only real tickets are logged, as "name: reason : staff".
			if(!name.equals("")){
				logTicket(Name + ": " + reason + " : " + staff);
			}
		}

		public int getID(){
			return ID;
		}

		public String getStaff(){
			return staff;
		}

		public void setStaff(String staffName){
			this.staff = staffName;
		}

		public String getIssue(){
			return reason;
		}

		public String getDate(){
			return date;
		}

		public void setDate(String value){
			date = value;
		}

		/**
		 * Notifies the owner if online, frees the assigned staff member from takenStaff, then
		 * resets the slot to onEnable's blank values, so staff "null" marks it empty while ID
		 * keeps the slot number.
		 */
		public void Done(String claimer){

			try{
				if(Bukkit.getServer().getPlayer(this.name) != null){
					Player p = Bukkit.getServer().getPlayer(this.name);	
					p.sendMessage("§2[§aModCall§2] §eStaff member: " + claimer + " has closed your ticket!");
				}
			}catch(Exception e){

			}
			for(int i = 0 ; i < takenStaff.size();i++){
				if(takenStaff.get(i).equalsIgnoreCase(this.getStaff())){
					takenStaff.remove(i);
					break;
				}
			}
			stat = true;
			this.staff = "null";
			this.reason = "";
			this.name = "";
			this.location = new Location(Bukkit.getWorld("world"), 0, 0, 0);
			this.date = "0";
		}

		public void setLocation(Location loc){
			this.location = loc;
		}

		public Location getLoc(){
			return this.location;
		}


		public String getName(){
			return name;
		}
	}


	/**
	 * On an admin's quit, both staff lists drop the name before reassignment, so reportIssue
	 * cannot pick them again.
	 */
	public class logoff implements Listener{
		@EventHandler
		public void onLogOff(PlayerQuitEvent evt){
			if((evt.getPlayer().hasPermission("modcall.admin")||(evt.getPlayer().hasPermission("staffcall.admin")))){
				for(int i = 0; i < staffMembers.size();i++){
						if(staffMembers.get(i).equalsIgnoreCase(evt.getPlayer().getName())){
							staffMembers.remove(i);
							break;
						}
					}
				for(int i = 0 ; i < takenStaff.size();i++){
					if(takenStaff.get(i).equalsIgnoreCase(evt.getPlayer().getName())){
						takenStaff.remove(i);
						break;
					}
				}
				// Each ticket they held goes to the next on-duty name or becomes open; this match
				// is case-sensitive, unlike the removals above.
				for(int i = 0;i<issueArray.length;i++){
					if(issueArray[i].getStaff().equals(evt.getPlayer().getName())){
						reportIssue(i);
					}
				}
			}
		}
	}
}

package com.Velnevan.ModCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the plug-in through the stand-in server's console, as a player and staff would. */
public class MainFileTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so no log or config leaks
	 * from one test into the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Input ends after the last line, which makes the server call onDisable before returning.
	 */
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedReader in = new BufferedReader(new StringReader(String.join("\n", lines)));
		// A new Server each call resets players and plug-in state, but files under the folder
		// persist.
		new Server().run(in, new PrintStream(out, true, "UTF-8"), folder.getRoot());
		return out.toString("UTF-8");
	}

	private String log() throws Exception {
		// The folder name comes from the plug-in name in plugin.yml.
		return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/ModCall/tickets.log").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void enablingMakesConfigAndKeepsTheLogAcrossStarts() throws Exception {
		run("join alice", "alice /ModCall lost my sword");
		assertTrue(new File(folder.getRoot(), "plugins/ModCall/config.yml").isFile());
		// No staff were on duty, so the ticket line ends in "none".
		assertEquals("alice: lost my sword  : none\n", log());
		run("join bob", "bob /ModCall stuck in a wall");
		// The second start adds to the log instead of replacing it.
		assertEquals("alice: lost my sword  : none\nbob: stuck in a wall  : none\n", log());
	}

	@Test
	public void modCallQueuesTheTicket() throws Exception {
		// Lower-case "/modcall" reaches the command because the server matches declared names
		// without regard to case.
		String out = run("join alice", "alice /modcall help me");
		assertTrue(out.contains("alice: [ModCall] Your request has been added to the queue! Tickets in queue: 1"));
	}

	@Test
	public void modCallNeedsAMessageAndTakesOneTicketAPlayer() throws Exception {
		// "ALICE" is the same player, because the server lowercases names, so the third line is
		// alice's second ticket and is refused.
		String out = run("join alice", "alice /ModCall", "alice /ModCall first", "ALICE /ModCall second");
		assertTrue(out.contains("alice: [ModCall] You need to include a message!"));
		assertTrue(out.contains("alice: [ModCall] You already have a ticket in queue!"));
		assertFalse(log().contains("second"));
	}

	@Test
	public void statuesTellsPlayerAndStaffTheirTicket() throws Exception {
		// Bob asks before filing and gets "no tickets", alice files first so bob's ticket is 1,
		// and mod gets ticket 0 only when /duty assigns it.
		String out = run("join alice", "join bob", "join mod modcall.admin", "bob /statues", "alice /ModCall a", "bob /ModCall b",
				"bob /statues", "mod /duty", "mod /statues");
		assertTrue(out.contains("bob: [ModCall] You have no tickets in queue!"));
		assertTrue(out.contains("bob: [ModCall] Your ticket: 1"));
		assertTrue(out.contains("mod: [ModCall] Your assigned ticket: 0"));
		// "bob: /statues" would be the usage line printed when onCommand returns false, so its
		// absence shows the command was handled.
		assertFalse(out.contains("bob: /statues"));
	}

	@Test
	public void modsListsTheStaffOnDuty() throws Exception {
		// Both permission nodes allow /duty, and staff are listed in the order they went on duty.
		String out = run("join mod modcall.admin", "join helper staffcall.admin", "join alice", "mod /duty", "helper /duty", "alice /mods");
		assertTrue(out.contains("alice: --- Staff Online To Help You ---\nalice: mod\nalice: helper\nalice: [ModCall] Number of staff online: 2"));
	}

	@Test
	public void checkShowsATicketOrTheList() throws Exception {
		// Bob quits before the checks, so ticket 1 shows OFFLINE while alice's ticket 0 shows
		// ONLINE.
		String out = run("join alice", "join bob", "join mod modcall.admin", "alice /ModCall a", "bob /ModCall b", "quit bob",
				"mod /check 0", "mod /check 1", "mod /check");
		assertTrue(out.contains("mod:  ID: 0\nmod:  Description: a \nmod:  Player: alice\nmod:  Staff Member: none"));
		assertTrue(out.contains("mod:  Player: ONLINE"));
		assertTrue(out.contains("mod:  Player: bob\nmod:  Staff Member: none\nmod:  Date: "));
		assertTrue(out.contains("mod:  Player: OFFLINE"));
		assertTrue(out.contains("mod: -- Tickets ---\nmod: ID: 0 Staff member: none Player: alice\nmod: ID: 1 Staff member: none Player: bob\n"));
	}

	@Test
	public void dutyGoesOnAndOffAndTakesTheFirstOpenTicket() throws Exception {
		// The first two /duty lines toggle mod on and then off, so alice counts 0 staff, and the
		// third puts him back on to take her open ticket 0.
		String out = run("join mod modcall.admin", "join alice", "mod /duty", "mod /duty", "alice /mods",
				"alice /ModCall help", "mod /duty");
		assertTrue(out.contains("alice: [ModCall]  mod is now on duty!"));
		assertTrue(out.contains("mod: [ModCall] You've been removed from being online"));
		assertTrue(out.contains("alice: [ModCall] Number of staff online: 0"));
		assertTrue(out.contains("alice: [ModCall] Your ticket has been assigned to: mod\nmod:  --- New [ModCall] Ticket -- \nmod:  You have ID: 0"));
	}

	@Test
	public void dutyWithoutPermissionShowsUsage() throws Exception {
		String out = run("join alice", "alice /duty", "alice /mods");
		// Without the permission, /duty returns false and the server prints the plugin.yml usage
		// with the label put in.
		assertTrue(out.contains("alice: /duty\n"));
		assertTrue(out.contains("alice: [ModCall] Number of staff online: 0"));
	}

	@Test
	public void doneClosesTheTicketAndFreesTheSlot() throws Exception {
		// On duty, mod takes alice's ticket 0 while bob's ticket 1 waits, and "/done 0" frees mod,
		// who then takes bob's.
		String out = run("join mod modcall.admin", "join alice", "join bob", "mod /duty", "alice /ModCall help", "bob /ModCall b",
				"mod /done 0", "alice /statues");
		assertTrue(out.contains("mod: [ModCall] Ticket 0 marked as done."));
		assertTrue(out.contains("bob: [ModCall] Your ticket has been assigned to: mod"));
		assertTrue(out.contains("alice: [ModCall] Staff member: mod has closed your ticket!"));
		assertTrue(out.contains("alice: [ModCall] You have no tickets in queue!"));
	}

	@Test
	public void doneNeedsAValidTicket() throws Exception {
		String out = run("join mod modcall.admin", "mod /done", "mod /done x", "mod /done 3");
		// "/done" and "/done x" each give the wrong-ID message, counted as 2, while "/done 3" is a
		// number with no ticket; the "?" is escaped because split takes a regex.
		assertEquals(2, out.split("Somethings wrong... correct/valid ID\\?").length - 1);
		assertTrue(out.contains("mod: [ModCall] That ticket does not exist."));
	}

	@Test
	public void aQuittingStaffMembersTicketGoesToTheNextOnDuty() throws Exception {
		// Mod holds ticket 0 when he quits, so it passes to helper, who is still on duty.
		String out = run("join mod modcall.admin", "join helper staffcall.admin", "join alice", "mod /duty", "alice /ModCall help",
				"helper /duty", "quit mod", "helper /statues");
		assertTrue(out.contains("helper: [ModCall] Your assigned ticket: 0"));
	}

	@Test
	public void ticketsStayOpenWithoutStaff() throws Exception {
		String out = run("join mod modcall.admin", "join alice", "join bob", "alice /ModCall a", "mod /duty", "bob /ModCall b",
				"quit mod", "bob /statues");
		assertTrue(out.contains("bob: [ModCall] Your request has been added to the queue! Tickets in queue: 1"));
		assertTrue(out.contains("bob: [ModCall] Your ticket: 1 number id queue: 2"));
	}

	@Test
	public void theEleventhTicketWaitsForAFreeSlot() throws Exception {
		// 27 lines: indexes 0 to 21 are eleven join-and-file pairs, then five follow-up lines.
		String[] lines = new String[27];
		// p0 to p9 fill ten slots with IDs 0 to 9, so p10's first /ModCall is refused as full.
		for(int i = 0; i < 11; i++){
			lines[2 * i] = "join p" + i;
			lines[2 * i + 1] = "p" + i + " /ModCall t" + i;
		}
		lines[22] = "p0 /statues";
		lines[23] = "join mod modcall.admin";
		// Closing ID 3 frees that slot, and p10's retry is shown to get ID 3.
		lines[24] = "mod /done 3";
		lines[25] = "p10 /ModCall t10";
		lines[26] = "p10 /statues";
		String out = run(lines);
		assertTrue(out.contains("p10: [ModCall] The queue is full, try again later!"));
		assertTrue(out.contains("p0: [ModCall] Your ticket: 0"));
		assertTrue(out.contains("p10: [ModCall] Your ticket: 3"));
	}
}

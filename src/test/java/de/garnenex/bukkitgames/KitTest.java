/*
 * Tests kit selection, the kit shop and timed kit purchases. Each test starts the plugin through
 * the PluginTest helpers, feeds scripted lines to run and asserts on the text it returns. It then
 * checks stored rows with sql, where a missing row comes back as null. Setting lines passed to
 * start or startWithout change the configuration, and startWithout also leaves out the named
 * plugins. The class is a Listener too, but its handlers only act in the one test that registers
 * it.
 */
package de.garnenex.bukkitgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.garnenex.bukkitgames.api.PlayerAccessKitEvent;
import de.garnenex.bukkitgames.api.PlayerBuyKitEvent;
import de.garnenex.bukkitgames.main.BukkitGames;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.Test;

public class KitTest extends PluginTest implements Listener {
	/**
	 * Finds a player's row ID by name. Its result is the key used by BUY and the other per-player
	 * queries.
	 */
	private static final String ID = "SELECT `ID` FROM `bg_players` WHERE `NAME` = ?;";
	/**
	 * Reads the kit of a player's permanent purchase. It returns null when no purchase was stored.
	 */
	private static final String BUY = "SELECT `KIT` FROM `bg_buys` WHERE `REF_PLAYER` = ?;";

	@EventHandler
	private void onBuy(PlayerBuyKitEvent event) {
		// Once registered, this cancels every purchase, so the timed purchase ends with the
		// cancelled message and no charge.
		event.setCancelled(true);
	}

	@EventHandler
	private void onAccess(PlayerAccessKitEvent event) {
		// Knight keeps its normal access. Every other kit becomes allowed only if it is Wizard,
		// which is why archer is refused while the listener is active.
		if (!event.getKit().getName().equals("Knight")) {
			event.setAllowed(event.getKit().getName().equals("Wizard"));
		}
	}

	@Test
	public void lobbyItemsOpenTheMenusAndAClickSelectsAKit() throws Exception {
		// The book in slot 0 opens the kit menu and the emerald in slot 1 opens the shop. Clicking
		// menu slot 0 picks Archer.
		start();
		String out = run("join alice", "show alice");
		assertTrue(out, out.contains("slot 0: BOOK x 1 \"Select a kit\"") && out.contains("slot 1: EMERALD x 1 \"Buy a kit\"") && out.contains("slot 7: PAPER x 1 \"Credits: 0\""));
		out = run("hold alice 0", "use alice right", "show alice", "click alice 0");
		assertTrue(out, out.contains("(open) alice: Choose a kit") && out.contains("open slot 0: BOW x 1 \"Archer\"") && out.contains("[alice] You chose the kit Archer."));
		out = run("hold alice 1", "use alice right");
		assertTrue(out, out.contains("(open) alice: Buy kits"));
	}

	@Test
	public void kitCommandSelectsOpensTheMenuOrRefuses() throws Exception {
		start();
		// Kit names match without regard to case (ARCHER, wizard, knight). An unknown name gets
		// "does not exist", while a known kit without permission gets "can not use".
		String out = run("join alice", "cmd alice bg kit ARCHER", "cmd alice bg kit", "cmd alice bg kit nope", "cmd alice bg kit wizard");
		assertTrue(out, out.contains("[alice] You chose the kit Archer.") && out.contains("(open) alice: Choose a kit"));
		assertTrue(out, out.contains("[alice] The kit nope does not exist.") && out.contains("[alice] You can not use the kit wizard."));
		// With 150 credits, choosing the buyable Knight starts the five-second purchase instead of
		// selecting the kit.
		out = run("perm alice bg.kit.wizard", "cmd alice bg kit Wizard", "bg setmoney alice 150", "cmd alice bg kit knight");
		assertTrue(out, out.contains("[alice] You chose the kit Wizard.") && out.contains("[alice] Kit Knight will be bought in 5 seconds."));
	}

	@Test
	public void withoutKitsThereAreNoLobbyItemsNorMenus() throws Exception {
		// An empty KITS map and an empty OLD_KITS leave no kits at all.
		start("KITS: {}\nOLD_KITS:");
		String out = run("join alice", "show alice", "cmd alice bg kit", "cmd alice bg kit archer", "cmd alice bg buykit");
		assertFalse(out, out.contains(" slot 0:"));
		// The split count minus one counts the messages: bg kit, bg kit archer and bg buykit each
		// print "There are no kits".
		assertEquals(out, 3, out.split("\\[alice\\] There are no kits\\.").length - 1);
	}

	@Test
	public void buyKitConfirmsThenChargesStoresAndSelects() throws Exception {
		// Without Vault, credits live in bg_players, and PERMANENT_KIT_PURCHASES stores the
		// purchase in bg_buys.
		startWithout(new String[] {"Vault"}, "PERMANENT_KIT_PURCHASES: true");
		// After 4 of the 5 seconds nothing has been charged yet. The next wait 1 completes the
		// purchase.
		String out = run("join alice", "bg setmoney alice 150", "cmd alice bg buykit knight", "wait 4");
		assertTrue(out, out.contains("[alice] Kit Knight will be bought in 5 seconds. [Click here] to cancel. (click: run_command /bg cancelpayment)"));
		assertFalse(out, out.contains("bought the kit"));
		out = run("wait 1", "show alice");
		// 150 credits minus the Knight price of 100 leaves 50.
		assertTrue(out, out.contains("[alice] You bought the kit Knight for 100 credits.") && out.contains("[alice] You chose the kit Knight.") && out.contains("\"Credits: 50\""));
		String id = sql(ID, "alice");
		assertEquals("knight", sql(BUY, id));
		assertEquals("50", sql("SELECT `BALANCE` FROM `bg_players` WHERE `ID` = ?;", id));
		// After rejoining, the balance and the bought kit remain, so Knight is chosen at once
		// without starting a new purchase.
		out = run("quit alice", "join alice", "show alice", "cmd alice bg kit knight");
		assertTrue(out, out.contains("\"Credits: 50\"") && out.contains("[alice] You chose the kit Knight.") && !out.contains("will be bought"));
	}

	@Test
	public void cancelPaymentWithinFiveSecondsStopsThePurchase() throws Exception {
		start();
		// A second buykit while a payment is pending answers "The shop is closed". cancelpayment
		// at second 4 stops the purchase, and waiting past 5 seconds shows no charge.
		String out = run("join alice", "bg setmoney alice 150", "cmd alice bg buykit knight", "cmd alice bg buykit knight", "wait 4", "cmd alice bg cancelpayment", "wait 2", "show alice");
		assertTrue(out, out.contains("[alice] The shop is closed.") && out.contains("[alice] The payment was cancelled.") && out.contains("\"Credits: 150\""));
		assertFalse(out, out.contains("bought the kit") || out.contains("chose the kit"));
		assertNull(sql(BUY, sql(ID, "alice")));
		// With nothing pending, cancelpayment prints no cancelled message.
		assertFalse(run("cmd alice bg cancelpayment").contains("cancelled"));
	}

	@Test
	public void shopListsKitsAndRefusesWhatCanNotBeBought() throws Exception {
		start("PREGAME_TIME: 11");
		String out = run("join alice", "bg setmoney alice 30", "cmd alice bg buykit", "show alice", "click alice 0", "cmd alice bg buykit", "click alice 1");
		// Slot 1 groups the permission kits and lists Wizard in its lore.
		assertTrue(out, out.contains("(open) alice: Buy kits") && out.contains("open slot 0: IRON_SWORD x 1 \"Knight (100 credits)\"") && out.contains("open slot 1: REDSTONE_TORCH_ON x 1 \"Kits needing permission\" [ | * Wizard |"));
		// At 30 credits the slot-1 item carries no Glow 1.
		assertFalse(out, out.contains("Glow 1}\n(show) alice open slot 1"));
		// 30 credits against a price of 100 leaves 70 missing.
		assertTrue(out, out.contains("[alice] You need 70 more credits to buy the kit Knight.") && out.contains("[alice] Ask the server team how to get these kits."));
		out = run("cmd alice bg buykit knight", "cmd alice bg buykit wizard", "cmd alice bg buykit archer");
		// Buying a free kit such as Archer simply selects it.
		assertTrue(out, out.contains("[alice] You need 70 more credits to buy the kit Knight.") && out.contains("[alice] You can not use the kit wizard.") && out.contains("[alice] You chose the kit Archer."));
		out = run("bg setmoney alice 150", "cmd alice bg buykit", "show alice");
		// At 150 credits the slot-1 item does carry Glow 1.
		assertTrue(out, out.contains("Glow 1}\n(show) alice open slot 1"));
		out = run("join bob", "wait 1", "cmd alice bg buykit knight", "cmd alice bg buykit");
		// Once bob has joined and a second has passed, both a purchase and the menu answer that
		// the shop is closed, which gives two occurrences.
		assertEquals(out, 2, out.split("\\[alice\\] The shop is closed\\.").length - 1);
	}

	@Test
	public void pluginListenersCancelPurchasesAndChangeAccess() throws Exception {
		start();
		// Registering here turns on onBuy and onAccess against the running plugin instance for
		// this test.
		Bukkit.getPluginManager().registerEvents(this, BukkitGames.getInstance());
		// wait 5 lets the purchase delay run out, at which point onBuy cancels the purchase.
		String out = run("join alice", "cmd alice bg kit wizard", "cmd alice bg kit archer", "bg setmoney alice 150", "cmd alice bg buykit knight", "wait 5", "show alice");
		assertTrue(out, out.contains("[alice] You chose the kit Wizard.") && out.contains("[alice] You can not use the kit archer."));
		assertTrue(out, out.contains("[alice] The payment was cancelled.") && out.contains("\"Credits: 150\"") && !out.contains("the kit Knight"));
		assertNull(sql(BUY, sql(ID, "alice")));
	}

	@Test
	public void gameStartGivesCompassAndKitItems() throws Exception {
		// PREGAME_TIME 2 with two players lets the game start within wait 3.
		start("PREGAME_TIME: 2");
		String out = run("join alice", "perm alice bg.kit.knight", "cmd alice bg kit knight", "join bob", "wait 3", "show alice", "show bob");
		// Slot 0 holds the compass, so the kit items start at slot 1.
		assertTrue(out, out.contains("alice slot 0: COMPASS x 1 \"Compass\"") && out.contains("alice slot 1: IRON_SWORD x 1") && out.contains("alice slot 2: BREAD x 5"));
		assertTrue(out, out.contains("alice chestplate: IRON_CHESTPLATE x 1") && out.contains("alice leggings: IRON_LEGGINGS x 1"));
		// bob chose no kit but is given Archer at the start, as the chose message, his bow and the
		// bg_plays row show.
		assertTrue(out, out.contains("[bob] You chose the kit Archer.") && out.contains("bob slot 1: BOW x 1") && out.contains("bob helmet: LEATHER_HELMET x 1"));
		assertEquals("archer", sql("SELECT `KIT` FROM `bg_plays` WHERE `REF_PLAYER` = ?;", sql(ID, "bob")));
	}

	@Test
	public void withVaultTheBalanceLivesInTheEconomy() throws Exception {
		// With Vault present, the balance is kept in the economy. The bg_players balance stays 0,
		// and with PERMANENT_KIT_PURCHASES false no bg_buys row is written, so Knight cannot be
		// used after rejoining.
		start("PERMANENT_KIT_PURCHASES: false");
		String out = run("join alice", "bg setmoney alice 150", "cmd alice bg buykit knight", "wait 5", "quit alice", "join alice", "show alice", "cmd alice bg kit knight");
		assertTrue(out, out.contains("[alice] You bought the kit Knight for 100 credits.") && out.contains("\"Credits: 50\"") && out.contains("[alice] You can not use the kit knight."));
		// A delta of 0 demands exactly 50.
		assertEquals(50, BukkitGames.getInstance().getEconomy().getBalance(Bukkit.getPlayerExact("alice")), 0);
		String id = sql(ID, "alice");
		assertEquals("0", sql("SELECT `BALANCE` FROM `bg_players` WHERE `ID` = ?;", id));
		assertNull(sql(BUY, id));
	}

	@Test
	public void lastWinnerMayTakeEveryKit() throws Exception {
		// With RANDOM_KIT_IF_NONE false, nobody is given a kit in this round, so no chose message
		// appears.
		start("PREGAME_TIME: 2", "INVINCIBILITY_TIME: 1", "RANDOM_KIT_IF_NONE: false");
		// Bob takes 30 damage from alice, which leaves alice the winner. stop ends the run so that
		// start can begin the next round.
		String out = run("join alice", "join bob", "wait 5", "hurt bob 30 alice", "wait 3", "stop");
		assertTrue(out, out.contains("[broadcast] alice won this round!") && !out.contains("You chose the kit"));
		// The win carries over the restart: alice may take Wizard and Knight without permission or
		// credits, but bob may not.
		start("PREGAME_TIME: 2", "INVINCIBILITY_TIME: 1");
		out = run("join alice", "join bob", "cmd alice bg kit wizard", "cmd alice bg kit knight", "cmd bob bg kit wizard");
		assertTrue(out, out.contains("[alice] You won the last round: all kits are yours this round!") && !out.contains("[bob] You won"));
		assertTrue(out, out.contains("[alice] You chose the kit Wizard.") && out.contains("[alice] You chose the kit Knight.") && out.contains("[bob] You can not use the kit wizard."));
		// This time bob wins, so in the next start only bob is told that he won the last round.
		out = run("wait 5", "hurt alice 30 bob", "wait 3", "stop");
		assertTrue(out, out.contains("[broadcast] bob won this round!"));
		start();
		out = run("join alice", "join bob");
		assertTrue(out, out.contains("[bob] You won the last round") && !out.contains("[alice] You won"));
	}
}

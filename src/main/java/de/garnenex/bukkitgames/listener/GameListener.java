/*
 * Enforces the game's rules through Bukkit events for the single game returned by
 * BukkitGames.getGame(), with most behaviour keyed on whether the state is PREGAME or any later
 * phase. In PREGAME nearly every interaction is cancelled (blocks, hunger, inventory, drops,
 * pickups, clicks), and movement can be frozen. In later phases the same hooks restrict
 * spectators, except gamemakers, while tributes play normally. Joins register a Gamer (a tribute
 * before the game, a spectator after), and quits remove or kill it. Deaths either kick the player
 * or respawn them as a flying spectator one tick later. Death and quit both end with checkGameEnd,
 * and every option comes from the settings map, read by key and cast to Boolean or String.
 */
package de.garnenex.bukkitgames.listener;

import com.connorlinfoot.bountifulapi.BountifulAPI;

import de.garnenex.bukkitgames.util.ParticleEffect;
import de.garnenex.bukkitgames.enums.CompassMode;
import de.garnenex.bukkitgames.enums.GameState;
import de.garnenex.bukkitgames.enums.Message;
import de.garnenex.bukkitgames.enums.RunningState;
import de.garnenex.bukkitgames.game.Game;
import de.garnenex.bukkitgames.game.Gamer;
import de.garnenex.bukkitgames.game.LocationFinder;
import de.garnenex.bukkitgames.main.BukkitGames;

import net.minecraft.server.v1_10_R1.PacketPlayInClientCommand;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.Sound;
import org.bukkit.block.Skull;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Every handler uses HIGH priority, so HIGHEST listeners run after these and see their
 * cancellations and formats. Each settings lookup is cast and unboxed, so every key read here must
 * be present with the matching type.
 */
public final class GameListener implements Listener {

	@EventHandler(priority = EventPriority.HIGH)
	private static void onBlockBreak(BlockBreakEvent event) {
		// Cancels in two cases: the game is still in PREGAME, or PROTECT_STRUCTURES is on and the
		// broken block's location is one of the stored cornucopia or feast block locations.
		if (BukkitGames.getGame().getState() == GameState.PREGAME
				|| ((Boolean) BukkitGames.getInstance().getSettings().get("PROTECT_STRUCTURES") && (BukkitGames.getStructures().getCornucopiaLocations().contains(event.getBlock().getLocation()) ||
						BukkitGames.getStructures().getFeastLocations().contains(event.getBlock().getLocation())))) {
			event.setCancelled(true);
			// Particles at the block and a low-pitched bat sound tell the player the break was
			// refused.
			ParticleEffect.display(ParticleEffect.TOWN_AURA, event.getBlock().getLocation(), 1, 1, 1, 1, 500);
			event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_BAT_HURT, 1.0F, 0.5F);
		}
		// Checked separately from the test above, so skull blocks can never be broken in any
		// state; this keeps the player skulls that onPlayerInteract reads death times from.
		if (event.getBlock().getType() == Material.SKULL)
			event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onBlockPlace(BlockPlaceEvent event) {
		// Uses the same test as onBlockBreak for placing, but gives only the sound, with no
		// particles.
		if (BukkitGames.getGame().getState() == GameState.PREGAME
				|| ((Boolean) BukkitGames.getInstance().getSettings().get("PROTECT_STRUCTURES") && (BukkitGames.getStructures().getCornucopiaLocations().contains(event.getBlock().getLocation()) || BukkitGames.getStructures().getFeastLocations()
						.contains(event.getBlock().getLocation())))) {
			event.setCancelled(true);
			event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_BAT_HURT, 1.0F, 0.5F);
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onFoodLevelChange(FoodLevelChangeEvent event) {
		// Hunger never changes before the game starts, for players or any other entity.
		if (BukkitGames.getGame().getState() == GameState.PREGAME) {
			event.setCancelled(true);
			return;
		}
		if (event.getEntityType() == EntityType.PLAYER) {
			// getGamer can return null for a player who is not registered, so the spectator check
			// is guarded; spectators are held at the full food level of 20.
			Gamer gamer = BukkitGames.getGame().getGamer((Player) event.getEntity());
			if (gamer != null) {
				if (gamer.isSpectator()) {
					event.setCancelled(true);
					gamer.getPlayer().setFoodLevel(20);
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onInventoryClick(InventoryClickEvent event) {
		// The clicker's Gamer is dereferenced unchecked, so every player who clicks must be
		// registered. Spectators who are gamemakers may still use inventories, and closing the
		// view stops the refused click from leaving a half-finished screen.
		if (BukkitGames.getGame().getState() == GameState.PREGAME || (BukkitGames.getGame().getGamer((Player) event.getWhoClicked()).isSpectator() && !BukkitGames.getGame().getGamer((Player) event.getWhoClicked()).isGamemaker())) {
			event.getWhoClicked().getOpenInventory().close();
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
		// When this setting is on, chat is left as other plugins format it.
		if ((Boolean) BukkitGames.getInstance().getSettings().get("DO_NOT_REACT_TO_CHAT_EVENT"))
			return;
		Gamer gamer;
		if ((gamer = BukkitGames.getGame().getGamer(event.getPlayer())) == null)
			return;
		// A winner who is also a spectator skips this branch and gets the winner prefix below. In
		// each format the display name is written in directly and %2$s stands for the message
		// text.
		if (gamer.isSpectator() && !gamer.isWinner()) {
			if (gamer.isGamemaker()) {
				event.setFormat(ChatColor.GRAY + "[" + Message.CHAT_GAMEMAKER_PREFIX.getMessage() + "] " + ChatColor.RESET + event.getPlayer().getDisplayName() + ChatColor.RESET +  ": %2$s");
				return;
			}
			event.setFormat(ChatColor.GRAY + "[" + Message.CHAT_SPECTATOR_PREFIX.getMessage() + "] " + ChatColor.RESET + event.getPlayer().getDisplayName() + ChatColor.RESET +  ": %2$s");
			// An admin's spectator message keeps its normal recipients, so everyone sees it. For
			// others the recipient set is rebuilt from registered gamers only, so unregistered
			// players lose spectator chat.
			if (!gamer.isAdmin()) {
				// Spectator chat is only visible to spectators, moderators, gamemakers and winners
				event.getRecipients().clear();
				for (Gamer other : BukkitGames.getGame().getGamers()) {
					if (((other.isSpectator())) || (other.isModerator()) || (other.isGamemaker()) || (other.isWinner()))
						event.getRecipients().add(other.getPlayer());
				}
			}
		} else if (gamer.isWinner()) {
			event.setFormat(ChatColor.GOLD + "[" + Message.CHAT_WINNER_PREFIX.getMessage() + "] " + ChatColor.RESET + event.getPlayer().getDisplayName() + ChatColor.RESET +  ": %2$s");
		} else if ((gamer.getKit() != null) && ((Boolean) BukkitGames.getInstance().getSettings().get("KIT_BEFORE_NAME"))) {
			event.setFormat(ChatColor.DARK_GRAY + "[" + gamer.getKit().getName() + "] " + ChatColor.RESET + event.getPlayer().getDisplayName() + ChatColor.RESET +  ": %2$s");
		} else
			event.setFormat(ChatColor.RESET + event.getPlayer().getDisplayName() + ChatColor.RESET +  ": %2$s");
	}

	@EventHandler(priority = EventPriority.HIGH)
	private void onPlayerDeath(PlayerDeathEvent event) {
		// The player keeps no XP levels after death, in any state.
		event.setKeepLevel(false);
		// A death before the game starts is silent and drops nothing, and it skips checkGameEnd.
		if (BukkitGames.getGame().getState() == GameState.PREGAME) {
			event.setDeathMessage(null);
			event.getDrops().clear();
			return;
		}
		Gamer gamer;
		ParticleEffect.display(ParticleEffect.FIREWORKS_SPARK, event.getEntity().getLocation(), 1, 1, 1, 0, 50);
		event.setDeathMessage(ChatColor.RED + event.getDeathMessage());
		// Each occurrence of the victim's name gets an italic kit tag. For example, "Alex was
		// slain by Sam" becomes "Alex (Archer) was slain by Sam (Scout)", with the killer tag
		// added below, and the text goes back to red after each tag.
		if ((gamer = BukkitGames.getGame().getGamerByName(event.getEntity().getName())) != null) {
			event.setDeathMessage(event.getDeathMessage().replace(gamer.getName(), gamer.getName() + ChatColor.ITALIC + (((gamer.getKit() == null) || (!(Boolean) BukkitGames.getInstance().getSettings().get("KIT_BEFORE_NAME"))) ? "" : " (" + gamer.getKit().getName() + ")") + ChatColor.RESET + ChatColor.RED));
			// Storing the death spot as the bed spawn, forced as no bed stands there, lets the
			// respawn task below place the spectator 10 blocks above where they died.
			gamer.getPlayer().setBedSpawnLocation(gamer.getPlayer().getLocation(), true);
		}
		Gamer killer;
		if ((event.getEntity().getKiller() != null) && ((killer = BukkitGames.getGame().getGamerByName(event.getEntity().getKiller().getName())) != null)) {
			event.setDeathMessage(event.getDeathMessage().replace(killer.getName(), killer.getName() + ChatColor.ITALIC + (((killer.getKit() == null) || (!(Boolean) BukkitGames.getInstance().getSettings().get("KIT_BEFORE_NAME"))) ? "" : " (" + killer.getKit().getName() + ")") + ChatColor.RESET + ChatColor.RED));
		}
		// Death removes the player when KICK_ON_DEATH is on or spectators are disabled. Otherwise
		// the player stays as a spectator. Both branches look up the Gamer by name unchecked, so
		// the dead player must be registered.
		if (((Boolean) BukkitGames.getInstance().getSettings().get("KICK_ON_DEATH")) || (!(Boolean) BukkitGames.getInstance().getSettings().get("SPECTATORS"))) {
			BukkitGames.getGame().getGamerByName(event.getEntity().getName()).die((event.getEntity().getLastDamageCause() == null) || (event.getEntity().getLastDamageCause().getCause() == null) ? "UNKNOWN" : event.getEntity().getLastDamageCause().getCause().name(), 
							(event.getEntity().getLastDamageCause() == null) || (event.getEntity().getLastDamageCause().getEntity() == null) ? "UNKNOWN" : event.getEntity().getLastDamageCause().getEntity().getType().name(), 
							event.getEntity().getKiller() == null ? null : BukkitGames.getGame().getGamer(event.getEntity().getKiller()));
			// The YOU_DIED header and the death message share one kick screen, split by a newline,
			// or by a space when MOTD colours are disabled; onPlayerKick relies on the newline
			// form.
			String separator = "\n";
			if ((Boolean) BukkitGames.getInstance().getSettings().get("DISABLE_COLORS_IN_MOTD"))
				separator = " ";
			event.getEntity().kickPlayer(ChatColor.DARK_RED + Message.YOU_DIED.getMessage() + separator + event.getDeathMessage());
		} else {
			Gamer deadGamer = BukkitGames.getGame().getGamerByName(event.getEntity().getName());
			// Cause and damager type fall back to "UNKNOWN" when no damage cause or damaging
			// entity is recorded, just as in the kick branch.
			String cause = ((event.getEntity().getLastDamageCause() == null) || (event.getEntity().getLastDamageCause().getCause() == null)) ? "UNKNOWN" : event.getEntity().getLastDamageCause().getCause().name();
			String damagerType = ((event.getEntity().getLastDamageCause() == null) || (event.getEntity().getLastDamageCause().getEntity() == null)) ? "UNKNOWN" : event.getEntity().getLastDamageCause().getEntity().getType().name();
			Gamer lastKiller = event.getEntity().getKiller() == null ? null : BukkitGames.getGame().getGamer(event.getEntity().getKiller());
			deadGamer.handleDeath(cause, damagerType, lastKiller, true, true, false);
			final Gamer respawnGamer = BukkitGames.getGame().getGamerByName(event.getEntity().getName());
			// runTask runs on the main thread on the next tick, after the death event has
			// finished, so the respawn does not run inside the death handling.
			new BukkitRunnable() {
				public final void run() {
					try {
						// Respawn the player right away and turn them into a flying spectator
						((CraftPlayer)respawnGamer.getPlayer()).getHandle().playerConnection.a(new PacketPlayInClientCommand(PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN));
						// The player becomes a spectator only after the respawn is forced.
						respawnGamer.setSpectator(true);
						respawnGamer.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 0));
						respawnGamer.getPlayer().setAllowFlight(true);
						respawnGamer.getPlayer().setFlying(true);
						// The bed spawn stored above is used when present; otherwise the spot is
						// 10 blocks above the game spawn. Either way
						// LocationFinder.findSafeLocation picks the final location.
						if (respawnGamer.getPlayer().getBedSpawnLocation() != null)
							respawnGamer.getPlayer().teleport(LocationFinder.findSafeLocation(respawnGamer.getPlayer().getBedSpawnLocation().add(0.0D, 10.0D, 0.0D)));
						else
							respawnGamer.getPlayer().teleport(LocationFinder.findSafeLocation(Game.getSpawnLocation().add(0.0D, 10.0D, 0.0D)));
						respawnGamer.getPlayer().playSound(respawnGamer.getPlayer().getLocation(), Sound.ENTITY_LIGHTNING_THUNDER, 1.0F, 1.0F);
						return;
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
				}
			}
			.runTask(BukkitGames.getInstance());
		}
		// Runs after both the kick and spectator paths, so a death that leaves one tribute can end
		// the game.
		BukkitGames.getGame().checkGameEnd();
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerDropItem(PlayerDropItemEvent event) {
		// Non-gamemaker spectators cannot drop items; the Gamer must be registered, as it is
		// dereferenced unchecked.
		if (BukkitGames.getGame().getState() == GameState.PREGAME || (BukkitGames.getGame().getGamer(event.getPlayer()).isSpectator() && !BukkitGames.getGame().getGamer(event.getPlayer()).isGamemaker())) {
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerInteract(PlayerInteractEvent event) {
		// Fetched once, before the state check, and dereferenced without a null check in every
		// branch and in the compass block.
		Gamer gamer = BukkitGames.getGame().getGamer(event.getPlayer());

		if (BukkitGames.getGame().getState() == GameState.PREGAME) {
			event.setCancelled(true);
			// With functional items on, a right click with the configured kit-menu item opens the
			// selector or shop. Material.getMaterial returns null for an unknown name, so a
			// misspelled setting matches nothing. The click itself stays cancelled.
			if (((event.getAction() == Action.RIGHT_CLICK_AIR) || (event.getAction() == Action.RIGHT_CLICK_BLOCK)) && ((Boolean) BukkitGames.getInstance().getSettings().get("ENABLE_FUNCTIONAL_ITEMS")))
				if (event.getPlayer().getItemInHand().getType() == Material.getMaterial((String) BukkitGames.getInstance().getSettings().get("ITEM_SELECT_KIT_MENU"))) {
					gamer.openKitSelector();
				} else if (event.getPlayer().getItemInHand().getType() == Material.getMaterial((String) BukkitGames.getInstance().getSettings().get("ITEM_BUY_KIT_MENU"))) {
					gamer.openKitShop();
				}
		} else {
			// Spectators cannot use blocks or items unless they are gamemakers, but the checks
			// below still run for them.
			if (gamer.isSpectator() && !gamer.isGamemaker()) {
				event.setCancelled(true);
			}
			// A right click opens the tributes menu for any spectator, while a gamemaker needs a
			// name tag in hand because gamemakers can otherwise interact normally.
			if (((event.getAction() == Action.RIGHT_CLICK_AIR) || (event.getAction() == Action.RIGHT_CLICK_BLOCK)) && (gamer.isSpectator())) {
				if (((Boolean) BukkitGames.getInstance().getSettings().get("ENABLE_FUNCTIONAL_ITEMS"))
						&& ((!gamer.isGamemaker()) || (event.getPlayer().getItemInHand().getType() == Material.NAME_TAG)))
					gamer.openTributesMenu();
			}
			// Clicking a skull works for tributes and spectators alike and reports when its owner
			// died.
			if ((event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_BLOCK) && (event.getClickedBlock().getType() == Material.SKULL)) {
				if ((Boolean) BukkitGames.getInstance().getSettings().get("TRIBUTES_DROP_SKULL"))
					try {
						Skull skull;
						// A block state that is not a Skull throws ClassCastException, which the
						// catch prints. A death time that is null or 0 selects the message without
						// a time.
						if ((skull = (Skull) event.getClickedBlock().getState()) != null && skull.getSkullType() == SkullType.PLAYER && skull.getOwner() != null) {
							if ((BukkitGames.getGame().getTributeDeathTime(skull.getOwner()) == null)
									|| (BukkitGames.getGame().getTributeDeathTime(skull.getOwner()) == 0))
								gamer.sendMessage(ChatColor.GRAY + Message.TRIBUTE_DEATH_AFTER_SECONDS.getMessage(skull.getOwner()));
							else
								gamer.sendMessage(ChatColor.GRAY + Message.TRIBUTE_DEATH_AFTER_TIME.getMessage(skull.getOwner(), BukkitGames.getGame().getTributeDeathTime(skull.getOwner()).toString()));
						}
						// Particles show even when the skull is not a player skull or has no
						// owner.
						ParticleEffect.display(ParticleEffect.ENCHANTMENT_TABLE, skull.getLocation(), 1, 1, 1, 1, 100);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
			}
		}
		// Compass handling runs in every state, including PREGAME, whenever COMPASS is on and a
		// compass is held.
		if (((Boolean) BukkitGames.getInstance().getSettings().get("COMPASS")) && (event.getPlayer().getItemInHand().getType() == Material.COMPASS)) {
			switch (event.getAction()) {
			case LEFT_CLICK_BLOCK:
			case LEFT_CLICK_AIR:
				// Left click cycles the compass target: player -> cornucopia -> feast -> player
				if (!gamer.hasCooldown(-1)) {
					switch (gamer.getCompassMode()) {
					case PLAYER:
						if ((Boolean) BukkitGames.getInstance().getSettings().get("GENERATE_CORNUCOPIA")) {
							gamer.setCompassMode(CompassMode.CORNUCOPIA);
							gamer.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + Message.TRACK_CORNUCOPIA.getMessage());
							gamer.setCooldown(-1, 1);
						} else if ((Boolean) BukkitGames.getInstance().getSettings().get("GENERATE_FEAST")) {
							gamer.setCompassMode(CompassMode.FEAST);
							gamer.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + Message.TRACK_FEAST.getMessage());
							gamer.setCooldown(-1, 1);
						} else {
							gamer.setCompassMode(CompassMode.PLAYER);
							gamer.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + Message.TRACK_PLAYER.getMessage());
							gamer.setCooldown(-1, 1);
						}

						break;
					case CORNUCOPIA:
						if ((Boolean) BukkitGames.getInstance().getSettings().get("GENERATE_FEAST")) {
							gamer.setCompassMode(CompassMode.FEAST);
							gamer.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + Message.TRACK_FEAST.getMessage());
						} else {
							gamer.setCompassMode(CompassMode.PLAYER);
							gamer.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + Message.TRACK_PLAYER.getMessage());
						}
						gamer.setCooldown(-1, 1);

						break;
					case FEAST:
						gamer.setCompassMode(CompassMode.PLAYER);
						gamer.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + Message.TRACK_PLAYER.getMessage());
						gamer.setCooldown(-1, 1);

						break;
					}
					// After a mode change the compass is refreshed at once and the refresh
					// cooldown is set, so a right click right after it does not refresh again.
					gamer.updateCompass(true);
					gamer.setCooldown(0, 1);
				}
				break;
			case RIGHT_CLICK_BLOCK:
			case RIGHT_CLICK_AIR:
				// A right click only re-points the compass at the current target, limited by the
				// same id 0 cooldown.
				if (!gamer.hasCooldown(0)) {
					gamer.updateCompass(true);
					gamer.setCooldown(0, 1);
				}
				break;
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
		Gamer gamer = BukkitGames.getGame().getGamer(event.getPlayer());
		// Entity interaction follows the same rule as block interaction: none before the game, and
		// none for spectators unless they are gamemakers.
		if (BukkitGames.getGame().getState() == GameState.PREGAME) {
			event.setCancelled(true);
		} else if (gamer.isSpectator())
			if (!gamer.isGamemaker())
				event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.HIGH)
	private void onPlayerJoin(PlayerJoinEvent event) {
		// Resetting the tick count starts the 30-tick grace period that onPlayerMove checks, so
		// the freeze does not fight the delayed spawn teleport scheduled below.
		event.getPlayer().setTicksLived(1);
		// Push older chat lines out of view
		for (int i = 0; i <= 20; i++) {
			event.getPlayer().sendMessage("");
		}
		event.getPlayer().sendMessage("Running the BukkitGames plugin v" + BukkitGames.getInstance().getDescription().getVersion() + " by examplecoder.");
		event.getPlayer().sendMessage("For more information visit: http://plugins.example/resources/bukkitgames/");
		// The server name is cut to 32 characters before & colour codes are translated, so those
		// codes count toward the limit.
		if (BukkitGames.getInstance().isBountifulEnabled())
			BountifulAPI.sendTabTitle(event.getPlayer(), ChatColor.translateAlternateColorCodes('&', StringUtils.left((String) BukkitGames.getInstance().getSettings().get("SERVER_NAME"), 32)), "Using the BukkitGames plugin.");
		// With Vault present, each joining player gets an economy account if they have none.
		if ((BukkitGames.getInstance().isVaultEnabled()) && (!BukkitGames.getInstance().getEconomy().hasAccount(event.getPlayer())))
			BukkitGames.getInstance().getEconomy().createPlayerAccount(event.getPlayer());
		if (BukkitGames.getGame().getState() == GameState.PREGAME) {
			// The spawn chunk of the first loaded world is loaded now so the teleport five ticks
			// later lands in a loaded chunk.
			if (!Bukkit.getWorlds().get(0).getChunkAt(Bukkit.getWorlds().get(0).getSpawnLocation()).isLoaded()) {
				Bukkit.getWorlds().get(0).getChunkAt(Bukkit.getWorlds().get(0).getSpawnLocation()).load();
			}
			// The Gamer is registered first and then fetched back by name below, so the later
			// calls act on the registered instance.
			BukkitGames.getGame().addGamer(new Gamer(event.getPlayer()));
			event.setJoinMessage(ChatColor.YELLOW + Message.PLAYER_VOLUNTEERS_AS_TRIBUTE.getMessage(event.getPlayer().getName()));
			event.getPlayer().setGameMode(GameMode.ADVENTURE);
			// Flight is allowed only when pre-game flight is on and freezing is off, because a
			// frozen player could still fly in place.
			if (((Boolean) BukkitGames.getInstance().getSettings().get("PRE_GAME_FLY")) && (!(Boolean) BukkitGames.getInstance().getSettings().get("PRE_GAME_FREEZE")))
				event.getPlayer().setAllowFlight(true);
			final Gamer gamer = BukkitGames.getGame().getGamerByName(event.getPlayer().getName());

			gamer.giveFunctionalItems();

			if (((Boolean) BukkitGames.getInstance().getSettings().get("WINNER_REWARD_ALL_KITS"))
					&& (BukkitGames.getInstance().getLastWinner() != null && BukkitGames.getInstance().getLastWinner().equals(gamer.getUniqueId())))
				gamer.sendMessage(ChatColor.GOLD + Message.WINNER_REWARD_ALL_KITS.getMessage());
			if (BukkitGames.getInstance().isBountifulEnabled())
				BountifulAPI.sendActionBar(event.getPlayer(), ChatColor.LIGHT_PURPLE + Message.WELCOME_TO_BUKKITGAMES.getMessage(event.getPlayer().getName()));
			// After 5 ticks the player is moved to spawn if still online. With freezing on,
			// teleportToSpawn is used instead, and the handler returns so the plain teleport is
			// skipped.
			Bukkit.getScheduler().scheduleSyncDelayedTask(BukkitGames.getInstance(), new Runnable() {
				public final void run() {
					if ((gamer.getPlayer() != null) && (gamer.getPlayer().isOnline())) {
						if ((Boolean) BukkitGames.getInstance().getSettings().get("PRE_GAME_FREEZE")) {
							BukkitGames.getGame().teleportToSpawn(gamer);
							return;
						}
						gamer.getPlayer().teleport(Game.getSpawnLocation());
					}
				}
			}, 5L);
		} else {
			// Players joining after the start join silently as alive spectators and are moved to
			// spawn 5 ticks later.
			event.setJoinMessage(null);
			final Gamer gamer = new Gamer(event.getPlayer());
			gamer.setAlive(true);
			gamer.setSpectator(true);
			BukkitGames.getGame().addGamer(gamer);
			Bukkit.getScheduler().scheduleSyncDelayedTask(BukkitGames.getInstance(), new Runnable() {
				public final void run() {
					if ((gamer.getPlayer() != null) && (gamer.getPlayer().isOnline())) {
						gamer.getPlayer().teleport(Game.getSpawnLocation());
					}
				}
			}, 5L);
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerKick(PlayerKickEvent event) {
		// Matches the kick that onPlayerDeath sends, but only when its separator is a newline.
		// With DISABLE_COLORS_IN_MOTD the separator is a space, so that kick goes to the else
		// branch and runs checkGameEnd here as well.
		if (event.getReason().contains(event.getPlayer().getName()) && (event.getReason().startsWith(ChatColor.DARK_RED + Message.YOU_DIED.getMessage() + "\n")))
			event.setLeaveMessage(null);
		else
			BukkitGames.getGame().checkGameEnd();
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerLogin(PlayerLoginEvent event) {
		// Once the game has started, logins are refused only when spectators are disabled and the
		// player is not op and lacks both bg.admin and bg.moderator.
		if (BukkitGames.getGame().getState() != GameState.PREGAME) {
			if ((!(Boolean) BukkitGames.getInstance().getSettings().get("SPECTATORS")) && (!event.getPlayer().isOp()) && (!event.getPlayer().hasPermission("bg.admin"))
					&& (!event.getPlayer().hasPermission("bg.moderator")))
				event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ChatColor.RED + Message.GAME_IN_PROGRESS.getMessage() + "\n" + ChatColor.DARK_RED + Message.SPECTATING_DISABLED.getMessage());
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerMove(PlayerMoveEvent event) {
		Gamer gamer;
		// The freeze applies only in PREGAME with PRE_GAME_FREEZE on, after the join grace period,
		// and for registered players who are neither admins nor moderators.
		if ((BukkitGames.getGame().getState() == GameState.PREGAME)
				&& ((Boolean) BukkitGames.getInstance().getSettings().get("PRE_GAME_FREEZE"))
				&& (event.getPlayer().getTicksLived() > 30)
				&& ((BukkitGames.getGame().getGamer(event.getPlayer()) != null)
						&& (!(gamer = BukkitGames.getGame().getGamer(event.getPlayer())).isAdmin() && !gamer.isModerator()))) {
			Location from = event.getFrom();
			Location to = event.getTo();
			// The position is compared block by block. Moving from x 10.7 to 11.2 crosses a block
			// edge, so the player is sent to x 10.5, the centre of the old block, keeping height,
			// yaw and pitch.
			double x = Math.floor(from.getX());
			double z = Math.floor(from.getZ());
			// Only block changes are reset, so the player can still look around
			if ((Math.floor(to.getX()) != x) || (Math.floor(to.getZ()) != z)) {
				x += 0.5D;
				z += 0.5D;
				event.getPlayer().teleport(new Location(from.getWorld(), x, from.getY(), z, from.getYaw(), from.getPitch()));
				if (BukkitGames.getInstance().isBountifulEnabled())
					BountifulAPI.sendActionBar(event.getPlayer(), ChatColor.RED + Message.FREEZE_UNTIL_GAME_START.getMessage());
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerPickupItem(PlayerPickupItemEvent event) {
		// Pickups are refused before the game, during the WINNER running state and for any
		// spectator, gamemakers included; the Gamer must be registered.
		if (BukkitGames.getGame().getState() == GameState.PREGAME || BukkitGames.getGame().getRunningState() == RunningState.WINNER
				|| (BukkitGames.getGame().getGamer(event.getPlayer()).isSpectator()))
			event.setCancelled(true);
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerPortal(PlayerPortalEvent event) {
		// Only nether and end portal travel is stopped; other teleport causes pass through.
		if ((event.getCause() == PlayerTeleportEvent.TeleportCause.END_PORTAL) || (event.getCause() == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL)) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED + Message.NETHER_AND_END_DISABLED.getMessage());
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	private static void onPlayerQuit(PlayerQuitEvent event) {
		// Before the game a leaving player is simply removed from the tribute list.
		if (BukkitGames.getGame().getState() == GameState.PREGAME) {
			BukkitGames.getGame().removeGamer(event.getPlayer().getName());
			event.setQuitMessage(ChatColor.YELLOW + Message.PLAYER_NO_LONGER_VOLUNTEERS_AS_TRIBUTE.getMessage(event.getPlayer().getName()));
		} else {
			Gamer gamer;
			event.setQuitMessage(null);
			if ((gamer = BukkitGames.getGame().getGamerByName(event.getPlayer().getName())) != null) {
				// Spectators are only removed, while a winner is declared before removal, so the
				// win still counts after they leave.
				if (gamer.isSpectator())
					BukkitGames.getGame().removeGamer(gamer.getName());
				else if (gamer.isWinner()) {
					gamer.declareWinner();
					BukkitGames.getGame().removeGamer(event.getPlayer().getName());
				} else {
					// A tribute leaving mid-game drops everything and counts as dead
					try {
						// Inventory and armor are dropped at the player's location, skipping empty
						// or air slots. Any exception is ignored so that die still runs.
						ItemStack[] contents = gamer.getPlayer().getInventory().getContents();
						for (int j = 0; j < contents.length; j++) {
							ItemStack item;
							if (((item = contents[j]) != null) && (item.getType() != Material.AIR))
								gamer.getPlayer().getWorld().dropItem(gamer.getPlayer().getLocation(), item);
						}
						gamer.getPlayer().getInventory().clear();
						if (gamer.getPlayer().getInventory().getArmorContents() != null) {
							ItemStack[] armorContents = gamer.getPlayer().getInventory().getArmorContents();
							for (int k = 0; k < armorContents.length; k++) {
								ItemStack armorItem;
								if (((armorItem = armorContents[k]) != null) && (armorItem.getType() != Material.AIR))
									gamer.getPlayer().getWorld().dropItem(gamer.getPlayer().getLocation(), armorItem);
							}
							gamer.getPlayer().getInventory().setArmorContents(null);
						}
					} catch (Exception exception) {
					}
					// Recorded with cause QUIT and damager GAME and no killer.
					gamer.die("QUIT", "GAME", null);
					event.setQuitMessage(ChatColor.DARK_RED + event.getPlayer().getName() + ChatColor.RESET + ChatColor.RED + " suicided by leaving the game.");
				}
			}
		}
		// Runs after every quit in every state, so a departure can end the game.
		BukkitGames.getGame().checkGameEnd();
	}
}

package de.garnenex.bukkitgames.command;

import de.garnenex.bukkitgames.api.BukkitGamesAPI;
import de.garnenex.bukkitgames.util.ChatMessage;
import de.garnenex.bukkitgames.enums.CompassMode;
import de.garnenex.bukkitgames.enums.FeastState;
import de.garnenex.bukkitgames.enums.GameState;
import de.garnenex.bukkitgames.enums.KitAccessType;
import de.garnenex.bukkitgames.enums.Message;
import de.garnenex.bukkitgames.enums.RunningState;
import de.garnenex.bukkitgames.game.Game;
import de.garnenex.bukkitgames.game.Gamer;
import de.garnenex.bukkitgames.game.Kit;
import de.garnenex.bukkitgames.game.LocationFinder;
import de.garnenex.bukkitgames.main.BukkitGames;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 *
 * The bukkitgames command.
 *
 */
public final class BukkitGamesCommand implements CommandExecutor {

    /**
     * This handles the bukkitgames and bg commands, choosing a subcommand by a case-insensitive
     * match on the first argument. Every path returns true, so all feedback comes from the
     * messages sent here.
     */
    @Override
    public final boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Get gamer instance if the command was executed by a player
        Gamer gamer = null;

        if (sender instanceof Player) {
            // The gamer stays null for the console and other non-player senders. Every player-only
            // branch below checks for that before using it.
            gamer = BukkitGames.getGame().getGamer((Player) sender);
        }


        // Both the full command name and its short alias are handled by the same code.
        if (cmd.getName().equalsIgnoreCase("bukkitgames") || cmd.getName().equalsIgnoreCase("bg")) {

            // Print command usage if the command does not have any arguments
            if (args.length == 0) {

                // Print actual usage depending on the senders permissions
                if (gamer != null && !gamer.isAdmin()) {
                    // Non-admin players see only the commands open to them. The console and admins
                    // see the full list.
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg <kit, buykit, credits, givemoney, team, spawn, vote, mystats>"));
                } else {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg <kit, buykit, start, end, feast, update, mystats, setmoney, getmoney, addmoney, remmoney, givemoney, spawn, vote, voting, team, credits, report>"));
                }

                return true;
            }

            //////////////////////////////////
            // info
            if (args[0].equalsIgnoreCase("info")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    // The console cannot receive JSON chat, so it gets a plain-text version of the
                    // same line.
                    sender.sendMessage("Running the " + "BukkitGames" + " v" + BukkitGames.getInstance().getDescription().getVersion() + " by exampledev.");
                    return true;
                }

                // Create chat message
                ChatMessage message = new ChatMessage("Running the ").color(ChatColor.AQUA)
                        .then("BukkitGames").color(ChatColor.GREEN);

                // Add version and description to chat message
                String versionText = "v" + BukkitGames.getInstance().getDescription().getVersion();

                // Send the message to the player
                gamer.sendJsonMessage(message.tooltip(versionText.split("\\n"))
                        .link("http://plugins.example/resources/")
                        .then(" plugin by exampledev!").color(ChatColor.AQUA).toJson());
                return true;
            }

            //////////////////////////////////
            // mystats
            if (args[0].equalsIgnoreCase("mystats")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Start to load the stats asynchronously, prevents server lag-spikes
                final Gamer statsGamer = gamer;
                // The database queries run on an asynchronous task, so the main server thread does
                // not wait on them. Everything inside run(), including the chat messages, happens
                // off the main thread.
                new BukkitRunnable() {

                    public void run() {

                        try {

                            // Send message header to the player
                            statsGamer.sendMessage("");
                            statsGamer.sendMessage(ChatColor.GOLD + "===== " + Message.YOUR_STATS.getText() + " =====");

                            // Each query is grouped on this one player and limited to one row. A
                            // null result set skips that stat, and a missing row leaves its
                            // counter at zero.
                            ResultSet rs;

                            // The counters start at zero, so a player with no recorded games
                            // simply gets no ratio lines.
                            int tmpDeaths = 0;
                            int tmpKills = 0;
                            int tmpGames = 0;

                            // Load wins from the database
                            if ((rs = BukkitGames.getDatabase().query("SELECT COUNT(DEATH_REASON) AS WINS FROM bg_plays JOIN bg_players on bg_plays.REF_PLAYER = bg_players.ID " +
                                    "WHERE bg_plays.REF_PLAYER = ? AND bg_plays.DEATH_REASON = \"WINNER\" AND bg_players.NAME IS NOT NULL GROUP BY REF_PLAYER ORDER BY WINS DESC LIMIT 1;", statsGamer.getPlayerId())) != null) {

                                // Send wins to the player
                                if (rs.next()) {
                                    statsGamer.sendMessage(ChatColor.GOLD + Message.WINS.getText() + ": " + ChatColor.RESET + rs.getString("WINS"));
                                }
                            }

                            // Load deaths from the database
                            if ((rs = BukkitGames.getDatabase().query("SELECT COUNT(DEATH_REASON) AS DEATHS FROM bg_plays JOIN bg_players on bg_plays.REF_PLAYER = bg_players.ID " +
                                    "WHERE bg_plays.REF_PLAYER = ? AND bg_plays.DEATH_REASON != \"WINNER\" AND bg_plays.DEATH_REASON != \"CRASH\" AND bg_players.NAME IS NOT NULL GROUP BY REF_PLAYER ORDER BY DEATHS DESC LIMIT 1;", statsGamer.getPlayerId())) != null) {

                                // Send deaths to the player
                                if (rs.next()) {
                                    statsGamer.sendMessage(ChatColor.GOLD + Message.DEATHS.getText() + ": " + ChatColor.RESET + rs.getString("DEATHS"));
                                    // COUNT comes back as text and is parsed so it can feed the
                                    // kills/death ratio. Deaths exclude both WINNER and CRASH
                                    // rows.
                                    tmpDeaths = Integer.parseInt(rs.getString("DEATHS"));
                                }

                            }

                            // Load kills from the database
                            if ((rs = BukkitGames.getDatabase().query("SELECT COUNT(REF_KILLER) AS KILLS FROM bg_plays JOIN bg_players on bg_plays.REF_KILLER = bg_players.ID " +
                                    "WHERE bg_plays.REF_KILLER = ? AND bg_plays.DEATH_REASON != \"WINNER\" AND bg_plays.REF_KILLER != 0 AND bg_players.NAME IS NOT NULL GROUP BY REF_KILLER ORDER BY KILLS DESC LIMIT 1;", statsGamer.getPlayerId())) != null) {

                                // Send kills to the player
                                if (rs.next()) {
                                    statsGamer.sendMessage(ChatColor.GOLD + Message.KILLS.getText() + ": " + ChatColor.RESET + rs.getString("KILLS"));
                                    // Only kills with a real killer id are counted, because rows
                                    // with REF_KILLER 0 are excluded by the query.
                                    tmpKills = Integer.parseInt(rs.getString("KILLS"));
                                }

                            }

                            // Load games from the database
                            if ((rs = BukkitGames.getDatabase().query("SELECT COUNT(REF_PLAYER) AS GAMES FROM bg_plays JOIN bg_players on bg_plays.REF_PLAYER = bg_players.ID " +
                                    "WHERE bg_plays.REF_PLAYER = ? AND bg_players.NAME IS NOT NULL GROUP BY REF_PLAYER ORDER BY GAMES DESC LIMIT 1;", statsGamer.getPlayerId())) != null) {

                                // Send games to the player
                                if (rs.next()) {
                                    statsGamer.sendMessage(ChatColor.GOLD + Message.GAMES_PLAYED.getText() + ": " + ChatColor.RESET + rs.getString("GAMES"));
                                    tmpGames = Integer.parseInt(rs.getString("GAMES"));
                                }

                            }

                            // Send some more detailed statistics to the player
                            if (tmpDeaths != 0 && tmpKills != 0) {
                                // This is rounded to two decimals by scaling by 100, rounding, and
                                // dividing back as a double. For example, 7 kills and 3 deaths
                                // give 233, shown as 2.33. The zero check keeps deaths from ever
                                // being the divisor at 0.
                                statsGamer.sendMessage(ChatColor.GOLD + Message.KILLS.getText() + "/" + Message.DEATH.getText() + ": " + ChatColor.RESET + (double) Math.round(((double) tmpKills / tmpDeaths) * 100) / 100);
                            }

                            if (tmpKills != 0 && tmpGames != 0) {
                                // The same two-decimal rounding applies here, for example 10 kills
                                // in 4 games gives 250, shown as 2.5.
                                statsGamer.sendMessage(ChatColor.GOLD + Message.KILLS.getText() + "/" + Message.GAME.getText() + ": " + ChatColor.RESET + (double) Math.round(((double) tmpKills / tmpGames) * 100) / 100);
                            }

                            // Send message footer to the player
                            statsGamer.sendMessage(ChatColor.GOLD + "====================");
                            statsGamer.sendMessage("");


                        } catch (SQLException e) {
                            BukkitGames.getPluginLogger().warning("Error while loading stats from the database!");
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Any other exception is logged the same way, such as a
                            // NumberFormatException from parsing a count. The footer is then not
                            // sent.
                            BukkitGames.getPluginLogger().warning("Error while loading stats from the database!");
                            e.printStackTrace();
                        }
                    }
                }.runTaskAsynchronously(BukkitGames.getInstance());

                return true;
            }

            //////////////////////////////////
            // kit
            if (args[0].equalsIgnoreCase("kit")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if the sender has permission for this command
                if (gamer != null && !gamer.canUseCommand("kit")) {
                    gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                    return true;
                }

                // Check if there are two arguments
                if (args.length == 2) {

                    // Check if the game is not running
                    if (BukkitGames.getGame().getState() != GameState.PREGAME) {
                        return true;
                    }

                    // Check if there are any kits available
                    if (BukkitGames.getGame().getKits().size() == 0) {

                        // Send a warning message to the player
                        gamer.sendMessage(ChatColor.RED + Message.NO_KITS_AVAILABLE.getText());
                        return true;
                    }

                    // Get the kit by its name
                    Kit cKit = BukkitGames.getGame().findKit(args[1]);

                    // Check if the kit could not be found
                    if (cKit == null) {

                        // Send a warning message to the player
                        gamer.sendMessage(ChatColor.RED + Message.KIT_DOES_NOT_EXIST.getText(ChatColor.RESET + args[1] + ChatColor.RED));
                        return true;
                    }

                    // Check if the player can not access the kit
                    if (!gamer.canAccessKit(cKit, false)) {

                        // Check if the player can access the kit (by checking its balance)
                        if (gamer.canAccessKit(cKit, true)) {
                            // Dispatching as the player sends the request through the buykit
                            // branch, so all of its shop checks apply before any purchase. These
                            // include purchases being enabled, no pending payment and the
                            // countdown. This forward only happens when canAccessKit(cKit, false)
                            // is false, and buykit only forwards back to kit when that same call
                            // is true, so the two branches cannot bounce between each other.
                            Bukkit.getServer().dispatchCommand(gamer.getPlayer(), "bg buykit " + cKit.getName());
                        } else {

                            // Notify the player that he can not access the kit
                            gamer.sendMessage(ChatColor.RED + Message.YOU_CAN_NOT_ACCESS_KIT.getText(ChatColor.RESET + args[1] + ChatColor.RED));
                        }

                        return true;

                    }

                    // Set the kit
                    gamer.setKit(cKit);

                    return true;
                }

                // Open the kit selector for the gamer
                gamer.openKitSelector();

                return true;
            }

            //////////////////////////////////
            // buykit
            if (args[0].equalsIgnoreCase("buykit")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if the sender has permission for this command
                if (gamer != null && !gamer.canUseCommand("buykit")) {
                    gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                    return true;
                }

                // Check if there are two arguments
                if (args.length == 2) {

                    // Check if the game is not running
                    if (BukkitGames.getGame().getState() != GameState.PREGAME) {
                        return true;
                    }

                    // Check if it is allowed to buy kits
                    if (!(boolean) BukkitGames.getInstance().getSettings().get("ENABLE_KIT_PURCHASES")) {
                        return true;
                    }

                    // Check if the player is still entering his payment
                    if (gamer.paymentPending != null) {

                        // While a payment confirmation is open, no second purchase can be started.
                        gamer.sendMessage(ChatColor.RED + Message.SHOP_CLOSED.getText());

                        return true;
                    }

                    // Check if the game will start soon
                    if (BukkitGames.getGame().getCountdown() != null && BukkitGames.getGame().getCountdown() <= 10) {
                        gamer.sendMessage(ChatColor.RED + Message.SHOP_CLOSED.getText());
                        return true;
                    }

                    // Check if there are any kits available
                    if (BukkitGames.getGame().getKits().size() <= 0) {

                        // Send a warning message to the player
                        gamer.sendMessage(ChatColor.RED + Message.NO_KITS_AVAILABLE.getText());
                        return true;
                    }

                    // Get the kit by its name
                    Kit cKit = BukkitGames.getGame().findKit(args[1]);

                    // Check if the kit could not be found
                    if (cKit == null) {

                        // Send a warning message to the player
                        gamer.sendMessage(ChatColor.RED + Message.KIT_DOES_NOT_EXIST.getText(ChatColor.RESET + args[1].toLowerCase() + ChatColor.RED));
                        return true;
                    }

                    // Check if the kit needs a permission the player does not have
                    if (!gamer.canAccessKit(cKit, true) && cKit.getAccessType() == KitAccessType.PERMISSION) {

                        // Send a warning message to the player
                        gamer.sendMessage(ChatColor.RED + Message.YOU_CAN_NOT_ACCESS_KIT.getText(ChatColor.RESET + args[1].toLowerCase() + ChatColor.RED));
                        return true;

                    }


                    // Check if the player does not have enough money
                    if (!gamer.canAccessKit(cKit, true)) {

                        // Send a warning message to the player
                        gamer.sendMessage(ChatColor.RED + Message.YOU_NEED_MORE_MONEY_TO_BUY.getText((cKit.getPrice() - gamer.getBalance()) + "", cKit.getName()));
                        return true;
                    }

                    // Check if the player can access the kit
                    if (gamer.canAccessKit(cKit, false)) {
                        // The kit is already accessible without paying, so it is selected through
                        // the kit branch instead of being charged a second time.
                        Bukkit.getServer().dispatchCommand(gamer.getPlayer(), "bg kit " + cKit.getName());
                        return true;
                    }

                    // Open confirmation window
                    gamer.requestKitPurchase(cKit);

                    return true;

                }

                // Open the kit shop for the gamer
                gamer.openKitShop();

                return true;

            }

            //////////////////////////////////
            // credits
            if (args[0].equalsIgnoreCase("credits")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if the sender has permission for this command
                if (gamer != null && !gamer.canUseCommand("credits")) {
                    gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                    return true;
                }

                // Send money message to the gamer
                gamer.sendMessage(ChatColor.AQUA + Message.YOUR_CURRENT_MONEY.getText(gamer.getBalance() + ""));
                return true;

            }


            //////////////////////////////////
            // team
            if (args[0].equalsIgnoreCase("team")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if teams are enabled
                if (!(boolean) BukkitGames.getInstance().getSettings().get("ENABLE_TEAMS")) {
                    gamer.sendMessage(ChatColor.RED + Message.TEAMS_ARE_DISABLED.getText());
                    return true;
                }

                // Check if the gamer is still alive
                if (gamer.isAlive()) {

                    // Tell the gamer that his team is empty
                    gamer.sendMessage(ChatColor.RED + Message.YOUR_TEAM_IS_EMPTY.getText());
                    return true;
                }

                // Check if the sender has permission for this command
                if (gamer != null && !gamer.canUseCommand("team")) {
                    gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                    return true;
                }

                // Only the exact form "list" with no further arguments lists the team. Anything
                // else that is not add or remove falls through to the usage message.
                if (args.length == 2 && args[1].equalsIgnoreCase("list")) {

                    // Check if there are no team mates available
                    if (gamer.getTeammates().size() == 0) {
                        gamer.sendMessage(ChatColor.RED + Message.YOUR_TEAM_IS_EMPTY.getText());
                        return true;
                    }

                    // Create team mates string
                    String msg = null;

                    // Add each team mate to the message
                    for (String teammate : gamer.getTeammates()) {
                        // The first name starts the text and every later one is prefixed with a
                        // comma, for example alpha, beta and gamma become "alpha, beta, gamma".
                        if (msg == null) {
                            msg = teammate;
                        } else {
                            msg = msg + ", " + teammate;
                        }
                    }

                    // Send message to the gamer
                    gamer.sendMessage(ChatColor.BLUE + Message.YOUR_TEAM.getText(ChatColor.RESET + msg));

                    return true;

                } else if (args.length == 3 && (args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("remove"))) {

                    // Check if the sender it not the gamer he added as his teammate
                    if (gamer.getName().equalsIgnoreCase(args[2])) {
                        // A player naming himself gets the same "not online" reply as an unknown
                        // name, so he cannot add himself.
                        sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(args[2]));
                        return true;
                    }

                    // Get his team mate instance
                    Gamer teammate = BukkitGames.getGame().getOnlineGamer(args[2]);

                    // Check if the gamer instance is correct
                    if (teammate == null || teammate.isAlive()) {
                        // The teammate must be online and also no longer alive, which matches the
                        // rule for the sender.
                        sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(args[2]));
                        return true;
                    }

                    // Check if the player wants to add this player as his team mate
                    if (args[1].equalsIgnoreCase("add")) {

                        // Add team mate to the players collection
                        gamer.addTeammate(teammate.getPlayer());

                        // Send message to the gamer
                        gamer.sendMessage(ChatColor.GREEN + Message.PLAYER_ADDED_TO_TEAM.getText(teammate.getName()));

                    } else {

                        // Remove team mate from the players collection
                        gamer.removeTeammate(teammate.getPlayer());

                        // Send message to the gamer
                        gamer.sendMessage(ChatColor.GREEN + Message.PLAYER_REMOVED_FROM_TEAM.getText(teammate.getName()));

                    }

                    return true;
                }

                // Print command usage
                gamer.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg team [add:remove:list] <player>"));
                return true;
            }

            // vote
            if (args[0].equalsIgnoreCase("vote")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if the sender has permission for this command
                if (gamer != null && !gamer.canUseCommand("vote")) {
                    gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                    return true;
                }

                // Check if the command was executed properly
                if (args.length == 1) {

                    // Check if there is a current voting
                    if (BukkitGames.getGame().getVoting() != null && BukkitGames.getGame().getVoting().isRunning()) {

                        // Show the voting to the player
                        BukkitGames.getGame().getVoting().showOptions(gamer.getPlayer());

                    } else {

                        // Send message to the gamer
                        gamer.sendMessage(ChatColor.RED + Message.CURRENTLY_NO_VOTING.getText());

                    }

                } else if (args.length == 2) {

                    // Test if the second argument is an integer
                    int index;

                    try {
                        // Only the number format is checked here. Whether the index is a valid
                        // option is left to the voting itself.
                        index = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                        return true;
                    }


                    // Check if there is a current voting
                    if (BukkitGames.getGame().getVoting() != null && BukkitGames.getGame().getVoting().isRunning()) {

                        // Cast the vote
                        BukkitGames.getGame().getVoting().vote(gamer.getPlayer(), index);

                    } else {

                        // Send message to the gamer
                        gamer.sendMessage(ChatColor.RED + Message.CURRENTLY_NO_VOTING.getText());

                    }

                } else {
                    // Inform the gamer about the right usage of this command
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg vote [index]"));
                }

                return true;
            }

            // spawn
            if (args[0].equalsIgnoreCase("spawn")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if the sender has permission for this command
                if (!gamer.canUseCommand("spawn")) {
                    gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                    return true;
                }

                // Check if the player can not teleport before the game starts
                if ((boolean) BukkitGames.getInstance().getSettings().get("PRE_GAME_FREEZE") && !gamer.isModerator() && !gamer.isAdmin()) {
                    gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                    return true;
                }

                // Check if the game is not running
                if (BukkitGames.getGame().getState() == GameState.PREGAME) {

                    // Teleport the player to his spawn location
                    gamer.getPlayer().teleport(LocationFinder.getSafeLocation(Game.getSpawnLocation()));

                }

                return true;
            }


            // givemoney
            if (args[0].equalsIgnoreCase("givemoney")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if it is allowed to buy kits
                if (!(boolean) BukkitGames.getInstance().getSettings().get("ENABLE_KIT_PURCHASES")) {
                    sender.sendMessage(ChatColor.RED + Message.KIT_PURCHASES_DISABLED.getText());
                    return true;
                }

                // Check if the sender has permission for this command
                if (gamer != null && !gamer.canUseCommand("givemoney")) {
                    gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                    return true;
                }

                // Check if the command was executed properly
                if (args.length != 3) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg givemoney <player> <amount>"));
                    return true;
                }

                // Get victim instance
                Gamer victim = BukkitGames.getGame().getOnlineGamer(args[1]);

                // Check the validation
                if (victim == null) {
                    sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(args[1]));
                    return true;
                }

                try {

                    // Get the money to send
                    int tMoney = Integer.parseInt(args[2]);

                    // Ensure that the money is greater than zero
                    if (tMoney <= 0) {
                        sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                        return true;
                    }

                    // Check if the sender has enough money to send
                    if ((gamer.getBalance() - tMoney) < 0) {
                        // The sender can never go below zero. For example, a balance of 300 with a
                        // request for 500 sends 300. With a balance of 0 the transfer becomes 0,
                        // and both players are still told about it.
                        tMoney = gamer.getBalance();
                    }

                    // Check if the victims new balance is greater than 1000000
                    if ((victim.getBalance() + tMoney) > 1000000) {
                        // This applies after the sender clamp, so the sender only loses what the
                        // receiver actually gets. For example, a receiver at 999,900 given 300
                        // receives 100, and the sender pays 100.
                        tMoney = 1000000 - victim.getBalance();
                    }

                    // Remove money from the sender
                    gamer.removeMoney(tMoney);

                    // Add money to the victim
                    victim.addMoney(tMoney);

                    // Send messages to both of them
                    gamer.sendMessage(ChatColor.GREEN + Message.MONEY_GIVE_SUCCESS_SENDER.getText(victim.getName(), tMoney + ""));
                    victim.sendMessage(ChatColor.GREEN + Message.MONEY_GIVE_SUCCESS_RECEIVER.getText(gamer.getName(), tMoney + ""));


                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                    return true;
                }

                return true;
            }

            //////////////////////////////////
            // cancelpayment
            if (args[0].equalsIgnoreCase("cancelpayment")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Returns true if the gamer had a pending kit payment
                if (gamer.cancelPayment()) {
                    gamer.sendMessage(ChatColor.RED + Message.PAYMENT_CANCELLED.getText());
                }

                return true;
            }

            //////////////////////////////////
            // targetfeast
            if (args[0].equalsIgnoreCase("targetfeast")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if the gamer is still alive
                if (gamer.isAlive()) {
                    // The feast compass is only for players who are no longer alive. Every failed
                    // condition here returns without a message.
                    return true;
                }

                // Check if feast has been enabled
                if (!(boolean) BukkitGames.getInstance().getSettings().get("GENERATE_FEAST")) {
                    return true;
                }

                // Check if the game is currently running
                if (BukkitGames.getGame().getState() != GameState.RUNNING) {
                    return true;
                }

                // Set the compass mode to feast and notify the gamer about the compass.
                gamer.setCompassMode(CompassMode.FEAST);
                gamer.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + Message.TRACK_FEAST.getText());

                return true;

            }

            //////////////////////////////////
            // Admin check
            if (gamer != null && !gamer.isAdmin()) {

                // Tell the gamer that he is not allowed to use this command
                gamer.sendMessage(ChatColor.RED + Message.NO_PERMISSION.getText());
                return true;
            }

            //////////////////////////////////
            // report
            if (args[0].equalsIgnoreCase("report")) {

                // Try to upload the current log
                try {

                    // Load log file
                    File logFile = new File(BukkitGames.getInstance().getDataFolder(), "bg-log.txt");
                    // The whole log is read as UTF-8. Any failure while reading or uploading falls
                    // through to the plain message below.
                    String logText = FileUtils.readFileToString(logFile, "UTF-8");

                    String url = BukkitGames.uploadLog(logText);
                    sender.sendMessage(ChatColor.AQUA + "Please create a new issue at issues.example and include your server log plus the following URL with it: " + ChatColor.RESET + ChatColor.ITALIC + url);

                    // Prevent the normal message
                    return true;

                    // If some error occurred while uploading the log, show the normal message.
                } catch (Exception e) {
                }

                // Send normal message
                sender.sendMessage(ChatColor.AQUA + "Please create a new issue at issues.example and, if there are any errors, include your server log with it.");

                return true;
            }


            //////////////////////////////////
            // start
            if (args[0].equalsIgnoreCase("start")) {

                if (BukkitGames.getGame().getState() == GameState.PREGAME) {
                    // The start is only triggered from the pregame. Starting a game that is
                    // already running is refused with a message.
                    BukkitGames.getGame().start();
                } else {
                    sender.sendMessage(ChatColor.RED + Message.GAME_ALREADY_STARTED.getText());
                }

                return true;
            }

            //////////////////////////////////
            // update
            if (args[0].equalsIgnoreCase("update")) {
                BukkitGames.getInstance().checkForUpdates();
                sender.sendMessage(ChatColor.GREEN + Message.CHECKING_FOR_UPDATES.getText());
                return true;
            }

            //////////////////////////////////
            // end
            if (args[0].equalsIgnoreCase("end")) {
                if (BukkitGames.getGame().getState() != GameState.RUNNING) {
                    sender.sendMessage(ChatColor.RED + Message.GAME_NOT_EVEN_STARTED.getText());
                } else {

                    // Check if the game is already running the ending stage
                    if (BukkitGames.getGame().getRunningState() == RunningState.NORMAL) {

                        // Set the running state to the last stage, so the plugin will force an ending
                        BukkitGames.getPluginLogger().fine("Forcing game ending...");
                        BukkitGames.getGame().setRunningState(RunningState.FINAL);
                    }
                }
                return true;
            }

            //////////////////////////////////
            // feast
            if (args[0].equalsIgnoreCase("feast")) {

                if ((boolean) BukkitGames.getInstance().getSettings().get("GENERATE_FEAST")
                        && BukkitGames.getGame().getState() == GameState.RUNNING
                        && BukkitGames.getGame().getFeastState() == FeastState.NONE) {
                    // The feast can only be forced while none exists yet. Once it has been
                    // scheduled or spawned, the request is refused.
                    BukkitGames.getGame().setFeastState(FeastState.FORCED);
                    sender.sendMessage(ChatColor.GREEN + Message.FEAST_WILL_SPAWN_SOON.getText());
                } else {
                    sender.sendMessage(ChatColor.RED + Message.CAN_NOT_FORCE_FEAST_SPAWN.getText());
                }

                return true;
            }

            //////////////////////////////////
            // gamemaker
            if (args[0].equalsIgnoreCase("gamemaker")) {

                // Check if the gamer instance exist (if command was executed by a player and not by console)
                if (gamer == null) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
                    return true;
                }

                // Check if the gamer is still playing and if he is not one of the regular gamers.
                if (gamer.isAlive() && gamer.isGamemaker()) {

                    // Change the gamemode
                    gamer.getPlayer().setGameMode((gamer.getPlayer().getGameMode() == GameMode.SPECTATOR ? GameMode.CREATIVE : GameMode.SPECTATOR));

                    // Notify the sender about his new gamemode
                    gamer.sendMessage(ChatColor.YELLOW + "Your gamemode has been updated.");

                } else {

                    // Check if the game has not started yet
                    if (BukkitGames.getGame().getState() == GameState.PREGAME) {
                        gamer.sendMessage(ChatColor.RED + "Please wait until the game begins.");
                    } else if (BukkitGames.getGame().getRunningState() == RunningState.WINNER) {
                        gamer.sendMessage(ChatColor.RED + "Not possible right now.");
                    } else {
                        // Kill the admin if he is a real player
                        gamer.getPlayer().damage(99999);
                    }

                }

                return true;
            }

            //////////////////////////////////
            // voting
            if (args[0].equalsIgnoreCase("voting")) {


                // Check if there are more arguments
                if (args.length == 2) {

                    try {
                        // Try to start a new voting with the time
                        BukkitGames.getGame().createVoting(sender, Integer.parseInt(args[1]));
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                    }

                } else {

                    // Create a voting with the default values
                    BukkitGames.getGame().startVoting(sender);
                }

                return true;
            }

            //////////////////////////////////
            // setmoney
            if (args[0].equalsIgnoreCase("setmoney")) {

                // Check if it is allowed to buy kits
                if (!(boolean) BukkitGames.getInstance().getSettings().get("ENABLE_KIT_PURCHASES")) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText(Message.KIT_PURCHASES_DISABLED.getText()));
                    return true;
                }

                // Check if the command was executed properly
                if (args.length != 3) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg setmoney <player> <amount>"));
                    return true;
                }

                // Get victim instance
                Gamer victim = BukkitGames.getGame().getOnlineGamer(args[1]);

                // Check the validation
                if (victim == null) {
                    sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(args[1]));
                    return true;
                }

                try {

                    // Get the money to send
                    int tMoney = Integer.parseInt(args[2]);

                    // Ensure that the money is not lower than zero and not greater than 1 million
                    if (tMoney <= 1000000 && tMoney >= 0) {

                        // Set the new player balance
                        victim.setMoney(tMoney);

                        // Send a message to the sender
                        sender.sendMessage(ChatColor.GREEN + Message.MONEY_SET_SUCCESS.getText(victim.getName(), tMoney + ""));

                    } else {
                        sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                        return true;
                    }


                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                    return true;
                }

                return true;

            }

            //////////////////////////////////
            // addmoney
            if (args[0].equalsIgnoreCase("addmoney")) {

                // Check if it is allowed to buy kits
                if (!(boolean) BukkitGames.getInstance().getSettings().get("ENABLE_KIT_PURCHASES")) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText(Message.KIT_PURCHASES_DISABLED.getText()));
                    return true;
                }

                // Check if the command was executed properly
                if (args.length != 3) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg addmoney <player> <amount>"));
                    return true;
                }

                // Get victim instance
                Gamer victim = BukkitGames.getGame().getOnlineGamer(args[1]);

                // Check the validation
                if (victim == null) {
                    sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(args[1]));
                    return true;
                }

                try {

                    // Get the money to send
                    int tMoney = Integer.parseInt(args[2]);

                    // Ensure that the money is not negative
                    if (tMoney < 0) {
                        sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                        return true;
                    }

                    // Check if the victims new balance is greater than 1000000
                    if ((victim.getBalance() + tMoney) > 1000000) {
                        // The receiver's balance is capped at 1,000,000, for example 999,500 plus
                        // 1,000 adds only 500.
                        tMoney = 1000000 - victim.getBalance();
                    }

                    // Check if the victims new balance is lower than zero
                    if ((victim.getBalance() + tMoney) < 0) {
                        tMoney = victim.getBalance();
                    }

                    // Add money to the victim
                    victim.addMoney(tMoney);

                    // Send a message to the sender
                    sender.sendMessage(ChatColor.GREEN + Message.MONEY_ADD_SUCCESS.getText(victim.getName(), tMoney + ""));


                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                    return true;
                }

                return true;

            }
            //////////////////////////////////
            // remmoney
            if (args[0].equalsIgnoreCase("remmoney")) {

                // Check if it is allowed to buy kits
                if (!(boolean) BukkitGames.getInstance().getSettings().get("ENABLE_KIT_PURCHASES")) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText(Message.KIT_PURCHASES_DISABLED.getText()));
                    return true;
                }

                // Check if the command was executed properly
                if (args.length != 3) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg remmoney <player> <amount>"));
                    return true;
                }

                // Get victim instance
                Gamer victim = BukkitGames.getGame().getOnlineGamer(args[1]);

                // Check the validation
                if (victim == null) {
                    sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(args[1]));
                    return true;
                }

                try {

                    // Get the money to send
                    int tMoney = Integer.parseInt(args[2]);

                    // Ensure that the money is not negative
                    if (tMoney < 0) {
                        sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                        return true;
                    }

                    // Check if the victims new balance is greater than 1000000
                    if ((victim.getBalance() - tMoney) > 1000000) {
                        tMoney = victim.getBalance() - 1000000;
                    }

                    // Check if the victims new balance is lower than zero
                    if ((victim.getBalance() - tMoney) < 0) {
                        tMoney = victim.getBalance();
                    }

                    // Remove money from the victim
                    victim.removeMoney(tMoney);

                    // Send a message to the sender
                    sender.sendMessage(ChatColor.GREEN + Message.MONEY_REM_SUCCESS.getText(victim.getName(), tMoney + ""));


                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                    return true;
                }

                return true;

            }
            //////////////////////////////////
            // getmoney
            if (args[0].equalsIgnoreCase("getmoney")) {

                // Check if it is allowed to buy kits
                if (!(boolean) BukkitGames.getInstance().getSettings().get("ENABLE_KIT_PURCHASES")) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText(Message.KIT_PURCHASES_DISABLED.getText()));
                    return true;
                }

                // Check if the command was executed properly
                if (args.length != 2) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg getmoney <player>"));
                    return true;
                }

                // Get victim instance
                Gamer victim = BukkitGames.getGame().getOnlineGamer(args[1]);

                // Check the validation
                if (victim == null) {
                    sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(args[1]));
                    return true;
                }

                // Send a message to the sender
                sender.sendMessage(ChatColor.GREEN + Message.MONEY_GET_SUCCESS.getText(victim.getName(), victim.getBalance().toString()));

                return true;

            }


            //////////////////////////////////
            // addmoneyuuid
            if (args[0].equalsIgnoreCase("addmoneyuuid")) {

                // Check if it is allowed to buy kits
                if (!(boolean) BukkitGames.getInstance().getSettings().get("ENABLE_KIT_PURCHASES")) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText(Message.KIT_PURCHASES_DISABLED.getText()));
                    return true;
                }

                // Check if the command was executed properly
                if (args.length != 3) {
                    sender.sendMessage(ChatColor.RED + Message.COMMAND_USAGE.getText("/bg addmoney <uuid> <amount>"));
                    return true;
                }

                // Get player; a malformed UUID finds none
                OfflinePlayer rec;
                try {
                    rec = Bukkit.getOfflinePlayer(UUID.fromString(args[1]));
                } catch (IllegalArgumentException e) {
                    rec = null;
                }

                // Check the validation
                if (rec == null) {
                    sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(args[1]));
                    return true;
                }

                Integer victimId = null;

                try {

                    // A null id means the plugin has no stored record for this player, so no
                    // balance can be read or written.
                    victimId = BukkitGamesAPI.getApi().getPlayerId(rec);

                    // Check the validation
                    if (victimId == null) {
                        sender.sendMessage(ChatColor.RED + Message.PLAYER_DOES_NOT_EXIST_OR_NOT_ONLINE.getText(rec.getName()));
                        return true;
                    }

                    // Get the money to send
                    int tMoney = Integer.parseInt(args[2]);

                    // Ensure that the money is not negative
                    if (tMoney < 0) {
                        sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                        return true;
                    }

                    Integer curMoney = BukkitGamesAPI.getApi().getOfflinePlayerBalance(victimId);

                    // Check if the victims new balance is greater than 1000000
                    if ((tMoney + curMoney) > 1000000) {
                        tMoney = 1000000 - curMoney;
                    }

                    // Check if the victims new balance is lower than zero
                    if ((tMoney + curMoney) < 0) {
                        tMoney = curMoney;
                    }

                    // Set the victims money
                    BukkitGamesAPI.getApi().setOfflinePlayerBalance(victimId, curMoney + tMoney);

                    // Send a message to the sender
                    sender.sendMessage(ChatColor.GREEN + Message.MONEY_SET_SUCCESS.getText(rec.getName(), (tMoney + curMoney) + ""));


                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + Message.VALIDATE_NOT_AN_INTEGER.getText());
                    return true;
                }

                return true;

            }

            //////////////////////////////////
            // Default (not found)
            sender.sendMessage(ChatColor.RED + Message.COMMAND_NOT_FOUND.getText());
            // Unknown subcommands only reach this point for admins or the console, because
            // everyone else was already stopped by the admin gate.
            return true;
        }
        // Returning true stops Bukkit from printing the usage text from the plugin description.
        return true;
    }

}

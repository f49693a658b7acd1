/*
 * Runs the shard currency command, where the first argument picks a subcommand and each branch
 * checks the sender type and the donutshop.admin permission before handing off to a helper.
 * Balance reads and changes go through the plugin's shop manager, and when an add, remove or set
 * call returns false the sender gets an error instead of a success message. Message text comes
 * from Shards/messages.yml through the config manager, falling back to built-in strings. The
 * %target%, %amount%, %currency% and %command% placeholders are replaced before colour codes are
 * applied. Admin commands resolve names with findPlayer, which also finds offline players, while
 * pay only accepts online players.
 */
package unnamed;

import java.util.List;

import net.byebye.donutShop.DonutShop;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ShardCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // When this gate reports true it has already messaged the sender, so the command ends
        // before any subcommand runs.
        if (DonutShop.getInstance().getLicenseManager().notifyIfLocked(sender)) {
            return true;
        }

        // A bare command shows the help list that matches the sender's permission.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Subcommands are lower-cased before matching, so SHOP and shop behave the same, and
        // anything unrecognised falls through to the help list.
        switch (args[0].toLowerCase()) {
            case "shop":
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can open the shop.");
                    return true;
                }
                openShop((Player) sender);
                break;
            case "balance":
            case "bal":
                // An admin who passes a name sees that player's balance. A non-admin who passes a
                // name still gets their own balance, because the extra argument is ignored. A
                // non-player who reaches the last branch only gets the usage text.
                if (args.length > 1 && sender.hasPermission("donutshop.admin")) {
                    showBalanceOf(sender, args[1]);
                } else if (sender instanceof Player) {
                    showBalance((Player) sender);
                } else {
                    sender.sendMessage("Usage: /shard balance <player>");
                }
                break;
            // Unlike balance, see requires both the permission and a name, and it never falls back
            // to the sender's own balance.
            case "see":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatUtil.colorize("&cUsage: /shard see <player>"));
                    return true;
                }
                showBalanceOf(sender, args[1]);
                break;
            case "give":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                giveShards(sender, args);
                break;
            case "take":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                takeShards(sender, args);
                break;
            case "set":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                setShards(sender, args);
                break;
            case "pay":
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can pay shards.");
                    return true;
                }
                payShards((Player) sender, args);
                break;
            case "leaderboard":
            case "top":
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can open the leaderboard.");
                    return true;
                }
                // Opens the first page of the leaderboard for the calling player.
                new Leaderboard((Player) sender, 1).open((Player) sender);
                break;
            case "setafk":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                // The permission check runs before the player check, so a non-player with the
                // permission gets this message, while one without it gets the no-permission text.
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can set the AFK location.");
                    return true;
                }
                // setAfkLocation reports failure as false, and the success message is sent only
                // after it returns true.
                if (!DonutShop.getInstance().getAfkManager().setAfkLocation(((Player) sender).getLocation())) {
                    sender.sendMessage(ChatUtil.colorize("&cCould not save the AFK location; see the server log."));
                    return true;
                }
                FileConfiguration msgs = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
                String afk = "&aAFK location has been set successfully.";
                if (msgs != null) afk = msgs.getString("afk-set", afk);
                sender.sendMessage(ChatUtil.colorize(afk));
                break;
            case "afk":
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Only players can teleport to AFK area.");
                    return true;
                }
                DonutShop.getInstance().getAfkManager().startAfkTeleport((Player) sender);
                break;
            case "reload":
                if (!sender.hasPermission("donutshop.admin")) {
                    sendNoPermission(sender);
                    return true;
                }
                // Config files are reloaded first, then the AFK manager. Unlike the shop command's
                // reload, prices are not reloaded here.
                DonutShop.getInstance().getConfigManager().reload();
                DonutShop.getInstance().getAfkManager().reload();
                sender.sendMessage(ChatUtil.colorize("&aShard configurations reloaded!"));
                break;
            default:
                showHelp(sender);
                break;
        }

        // Every path returns true, so Bukkit never prints the registered usage text for this
        // command.
        return true;
    }

    /**
     * Admins get the admin-help list and everyone else gets help. Each line has %command% replaced
     * with the configured cmd value (default shard). A missing list key prints nothing, because
     * getStringList returns an empty list.
     */
    private void showHelp(CommandSender sender) {
        FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
        if (messages == null) {
            return;
        }

        List<String> helpMessages;
        if (sender.hasPermission("donutshop.admin")) {
            helpMessages = messages.getStringList("admin-help");
        } else {
            helpMessages = messages.getStringList("help");
        }

        String cmd = DonutShop.getInstance().getConfigManager().getMainConfig().getString("cmd", "shard");

        for (String line : helpMessages) {
            sender.sendMessage(ChatUtil.colorize(line.replace("%command%", cmd)));
        }
    }

    /**
     * Sends the no-permission text from messages.yml, or the built-in default when the key is
     * absent.
     */
    private void sendNoPermission(CommandSender sender) {
        FileConfiguration msgs = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
        String noPerm = "&cYou do not have permission.";
        if (msgs != null) noPerm = msgs.getString("no-permission", noPerm);
        sender.sendMessage(ChatUtil.colorize(noPerm));
    }

    /**
     * Reads the caller's balance and fills %balance% and %currency%. The currency name comes from
     * the Currency key in Shards/config.yml and defaults to Shard. For example, a balance of 12
     * with default settings renders as 12 Shard(s).
     */
    private void showBalance(Player player) {
        int balance = DonutShop.getInstance().getShopManager().getBalance(player, true);
        FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
        String balanceMessage = "&7Your current balance is &d%balance% %currency%(s)&7.";
        String currencyName = "Shard";
        
        if (messages != null) {
            balanceMessage = messages.getString("balance", balanceMessage);
            currencyName = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
        }

        player.sendMessage(ChatUtil.colorize(balanceMessage
                .replace("%balance%", String.valueOf(balance))
                .replace("%currency%", currencyName)));
    }

    /**
     * Tries an online player with the exact name first, then scans every known offline player with
     * a case-insensitive comparison. Offline entries with a null name never match, because
     * equalsIgnoreCase(null) is false. Returns null when nobody matches, and callers report that
     * through sendPlayerNotFound.
     */
    private static OfflinePlayer findPlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
            if (name.equalsIgnoreCase(offline.getName())) return offline;
        }
        return null;
    }

    /**
     * The messages lookup needs no null check, because getShardConfig returns an empty config when
     * messages.yml is missing, so getString yields the built-in default.
     */
    private static void sendPlayerNotFound(CommandSender sender, String target) {
        sender.sendMessage(ChatUtil.colorize(DonutShop.getInstance().getConfigManager()
                .getShardConfig("messages.yml").getString("player-not-found",
                        "&cNo player named %target% has ever joined this server.").replace("%target%", target)));
    }

    /**
     * The reply shows the name as typed, not the stored name of the resolved player, so its
     * capitalisation follows the argument.
     */
    private void showBalanceOf(CommandSender sender, String targetName) {
        OfflinePlayer target = findPlayer(targetName);
        if (target == null) {
            sendPlayerNotFound(sender, targetName);
            return;
        }
        int balance = DonutShop.getInstance().getShopManager().getBalance(target, true);
        FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
        String message = "&a%target% has %amount% %currency%(s).";
        String currencyName = "Shard";
        if (messages != null) {
            message = messages.getString("see-target-shards", message);
            currencyName = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
        }
        sender.sendMessage(ChatUtil.colorize(message
                .replace("%target%", targetName)
                .replace("%amount%", String.valueOf(balance))
                .replace("%currency%", currencyName)));
    }

    /**
     * Expects give <player> <amount>. Integer.parseInt rejects non-integers and values outside int
     * range, and those cases land in the NumberFormatException branch.
     */
    private void giveShards(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(ChatUtil.colorize("&cUsage: /shard give <player> <amount>"));
            return;
        }
        OfflinePlayer target = findPlayer(args[1]);
        if (target == null) {
            sendPlayerNotFound(sender, args[1]);
            return;
        }
        try {
            int amount = Integer.parseInt(args[2]);
            // A false result stops here, so neither the sender nor the target sees a success
            // message.
            if (!DonutShop.getInstance().getShopManager().addBalance(target, amount, true)) {
                sender.sendMessage(ChatUtil.colorize("&cThe shards could not be credited - see the console."));
                return;
            }
            FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
            String givenTarget = "&aYou gave %target% %amount% %currency%.";
            // Unlike showBalance, the currency name here is read whether or not messages exist,
            // with Shard as the default.
            String currencyName = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
            if (messages != null) givenTarget = messages.getString("you-gave-target-shards", givenTarget);
            sender.sendMessage(ChatUtil.colorize(givenTarget.replace("%target%", args[1])
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%currency%", currencyName)));
            // Only an online target is told about the credit; an offline target receives it
            // without a message.
            if (target.isOnline()) {
                Player online = target.getPlayer();
                String receivedTarget = "&aYou received %amount% %currency%.";
                if (messages != null) receivedTarget = messages.getString("received-shards", receivedTarget);
                online.sendMessage(ChatUtil.colorize(receivedTarget
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%currency%", currencyName)));
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatUtil.colorize("&cInvalid number."));
        }
    }

    /**
     * Checks the balance before removing anything, so an amount larger than the balance is refused
     * with the not-enough message.
     */
    private void takeShards(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(ChatUtil.colorize("&cUsage: /shard take <player> <amount>"));
            return;
        }
        OfflinePlayer target = findPlayer(args[1]);
        if (target == null) {
            sendPlayerNotFound(sender, args[1]);
            return;
        }
        try {
            int amount = Integer.parseInt(args[2]);
            // For example, a balance of 5 with an amount of 8 fails this check and nothing is
            // removed. An amount of 5 passes, because the test is strictly less-than.
            if (DonutShop.getInstance().getShopManager().getBalance(target, true) < amount) {
                FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
                String enoughTarget = "&c%target% does not have enough shards.";
                String currencyName = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
                if (messages != null) enoughTarget = messages.getString("you-dont-have-enough-shards", enoughTarget);
                sender.sendMessage(ChatUtil.colorize(enoughTarget.replace("%target%", args[1]).replace("%currency%", currencyName)));
                return;
            }

            // A false result from removeBalance stops before the success message is sent.
            if (!DonutShop.getInstance().getShopManager().removeBalance(target, amount, true)) {
                sender.sendMessage(ChatUtil.colorize("&cThe shards could not be taken - see the console."));
                return;
            }

            FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
            String tookTarget = "&aYou took %amount% %currency% from %target%.";
            String currencyName = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
            if (messages != null) tookTarget = messages.getString("you-took-target-shards", tookTarget);
            sender.sendMessage(ChatUtil.colorize(tookTarget.replace("%target%", args[1])
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%currency%", currencyName)));
        } catch (NumberFormatException e) {
            // Unlike give and set, take reads invalid-number from messages.yml before falling back
            // to the built-in text.
            FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
            String invalidMsg = "&cInvalid number.";
            if (messages != null) {
                invalidMsg = messages.getString("invalid-number", invalidMsg);
            }
            sender.sendMessage(ChatUtil.colorize(invalidMsg));
        }
    }

    /**
     * Replaces the target's balance with the parsed amount and uses the same usage, lookup and
     * parse steps as give.
     */
    private void setShards(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(ChatUtil.colorize("&cUsage: /shard set <player> <amount>"));
            return;
        }
        OfflinePlayer target = findPlayer(args[1]);
        if (target == null) {
            sendPlayerNotFound(sender, args[1]);
            return;
        }
        try {
            int amount = Integer.parseInt(args[2]);
            if (!DonutShop.getInstance().getShopManager().setBalance(target, amount, true)) {
                sender.sendMessage(ChatUtil.colorize("&cThe balance could not be set - see the console."));
                return;
            }
            FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
            String setTarget = "&aYou set %target%'s %currency% to %amount%.";
            String currencyName = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
            if (messages != null) setTarget = messages.getString("you-set-target-shards", setTarget);
            sender.sendMessage(ChatUtil.colorize(setTarget.replace("%target%", args[1])
                    .replace("%amount%", String.valueOf(amount))
                    .replace("%currency%", currencyName)));
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatUtil.colorize("&cInvalid number."));
        }
    }

    /**
     * Loads the messages, currency name and command name up front, because several early branches
     * use them.
     */
    private void payShards(Player player, String[] args) {
        FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
        String currencyName = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
        String cmd = DonutShop.getInstance().getConfigManager().getMainConfig().getString("cmd", "shard");

        if (args.length < 3) {
            // The default usage text already contains the configured cmd. A configured
            // shard-pay-usage text gets %command% and %currency% filled in afterwards.
            String payUsage = "&c/" + cmd + " pay <player> <amount>";
            if (messages != null) {
                payUsage = messages.getString("shard-pay-usage", payUsage);
            }
            player.sendMessage(ChatUtil.colorize(payUsage.replace("%command%", cmd).replace("%currency%", currencyName)));
            return;
        }

        // Pay only reaches players who are online right now, unlike the admin commands, which also
        // resolve offline players through findPlayer.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            String invalidPlayer = "&cPlayer not found.";
            if (messages != null) {
                invalidPlayer = messages.getString("invalid-player", invalidPlayer);
            }
            player.sendMessage(ChatUtil.colorize(invalidPlayer));
            return;
        }

        // Paying yourself is refused before the amount is parsed, so this message appears even
        // when the amount is not a number.
        if (target.equals(player)) {
            String cantSendToYourself = "&cYou cannot pay yourself.";
            if (messages != null) {
                cantSendToYourself = messages.getString("cant-send-to-yourself", cantSendToYourself).replace("%currency%", currencyName);
            }
            player.sendMessage(ChatUtil.colorize(cantSendToYourself));
            return;
        }

        try {
            int amount = Integer.parseInt(args[2]);
            // Zero and negative amounts are refused, so a payment can never move shards from the
            // target to the payer.
            if (amount <= 0) {
                player.sendMessage(ChatUtil.colorize("&cAmount must be positive."));
                return;
            }

            // The payer is debited first and the target credited second. A failed debit therefore
            // costs nothing, and a failed credit leads to the refund below.
            if (DonutShop.getInstance().getShopManager().hasBalance(player, amount, true)) {
                if (!DonutShop.getInstance().getShopManager().removeBalance(player, amount, true)) {
                    String payFailed = "&cThe payment could not be completed. You have not been charged.";
                    if (messages != null) {
                        payFailed = messages.getString("shard-pay-failed", payFailed);
                    }
                    player.sendMessage(ChatUtil.colorize(payFailed.replace("%currency%", currencyName)));
                    return;
                }
                if (!DonutShop.getInstance().getShopManager().addBalance(target, amount, true)) {
                    // Puts the amount back on the payer after the target could not be credited.
                    DonutShop.getInstance().getShopManager().addBalance(player, amount, true);
                    String payRefunded = "&cThe payment could not be delivered. Your %currency% has been returned.";
                    if (messages != null) {
                        payRefunded = messages.getString("shard-pay-refunded", payRefunded);
                    }
                    player.sendMessage(ChatUtil.colorize(payRefunded.replace("%currency%", currencyName)));
                    return;
                }
                String youSent = "&aYou paid %amount% %currency% to %target%.";
                if (messages != null) {
                    youSent = messages.getString("you-sent-shards", youSent);
                }
                // The success message uses the target's name as the server reports it, not the
                // typed argument.
                player.sendMessage(ChatUtil.colorize(youSent.replace("%amount%", String.valueOf(amount)).replace("%currency%", currencyName).replace("%target%", target.getName())));

                String youReceived = "&aYou received %amount% %currency% from %from%.";
                if (messages != null) {
                    youReceived = messages.getString("you-received-shards", youReceived);
                }
                target.sendMessage(ChatUtil.colorize(youReceived
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%currency%", currencyName)
                        .replace("%from%", player.getName())));
            } else {
                // hasBalance returned false, so no balance was changed.
                String noEnough = "&cYou do not have enough shards.";
                if (messages != null) {
                    noEnough = messages.getString("no-enough-shard", noEnough).replace("%currency%", currencyName);
                }
                player.sendMessage(ChatUtil.colorize(noEnough));
            }
        } catch (NumberFormatException e) {
            String invalidMsg = "&cInvalid number.";
            if (messages != null) {
                invalidMsg = messages.getString("invalid-number", invalidMsg);
            }
            player.sendMessage(ChatUtil.colorize(invalidMsg));
        }
    }

    /**
     * Reads Shards/shop.yml. If MultiCategory is true, the multi-category menu opens. Otherwise a
     * single category opens, using the file named by the Category key, which defaults to main.yml.
     * A null shop config stops with an error message.
     */
    private void openShop(Player player) {
        FileConfiguration shardShopConfig = DonutShop.getInstance().getConfigManager().getShardShopConfig();
        if (shardShopConfig == null) {
            player.sendMessage(ChatUtil.colorize("&cShard shop configuration not found."));
            return;
        }

        if (shardShopConfig.getBoolean("MultiCategory", false)) {
            new MultiCategoryShop().open(player);
        } else {
            // Normal Shop
            String categoryFile = shardShopConfig.getString("Category", "main.yml");
            new CategoryShop(categoryFile).open(player);
        }
    }
}

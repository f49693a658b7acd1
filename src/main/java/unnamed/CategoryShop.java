/*
 * Builds a chest menu for one shard shop category from that category's YAML config and sells the
 * items listed there. The title and size come from static lookups that run before the superclass
 * constructor, and populate then places a back button and one button per entry under "items".
 * Clicking an item calls purchase. purchase checks the player's balance, removes the price, runs
 * each configured command through runCommand, refunds if a command fails, and reports the result
 * using messages.yml templates with built-in fallback text. The category config is fetched
 * separately for the title, the size and populate, so a null config gives "Shard Shop", 27 slots
 * and an empty menu.
 */
package unnamed;

import net.byebye.donutShop.DonutShop;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * GUI menu for a single shard shop category.
 */
public class CategoryShop extends BaseMenu {

    private final String categoryId;

    public CategoryShop(final String categoryId) {
        // These helpers must be static because they run inside the super call, before categoryId
        // is assigned.
        super(resolveTitle(categoryId), resolveSize(categoryId));
        this.categoryId = categoryId;
        // populate reads categoryId, so the assignment above has to come first.
        populate();
    }

    private static String resolveTitle(final String categoryId) {
        final FileConfiguration cfg = DonutShop.getInstance().getConfigManager().getCategoryConfig(categoryId);
        // A null config or a missing key both give the plain "Shard Shop" title.
        return cfg != null ? ChatUtil.colorize(cfg.getString("category.title", "Shard Shop")) : "Shard Shop";
    }

    private static int resolveSize(final String categoryId) {
        final FileConfiguration cfg = DonutShop.getInstance().getConfigManager().getCategoryConfig(categoryId);
        // The size is passed unchanged to the superclass, and a missing key gives 27.
        return cfg != null ? cfg.getInt("category.size", 27) : 27;
    }

    private void populate() {
        final FileConfiguration cfg = DonutShop.getInstance().getConfigManager().getCategoryConfig(categoryId);
        if (cfg == null) {
            return;
        }

        final ConfigurationSection back = cfg.getConfigurationSection("navigation.back");
        if (back != null) {
            // A section without "slot" reads as 0 through getInt's default.
            setButton(back.getInt("slot"), ItemBuilder.fromSection(back).build(), event -> {
                final FileConfiguration general = DonutShop.getInstance().getConfigManager().getShardShopConfig();
                // The flag is read on each click rather than when the menu is built.
                final boolean multi = general != null && general.getBoolean("MultiCategory", false);
                // Choices are checked in a fixed order: the multi-category menu first, then the
                // configured commands, then closing the inventory.
                if (multi) {
                    new MultiCategoryShop().open((Player) event.getWhoClicked());
                } else if (back.contains("commands")) {
                    for (final String command : back.getStringList("commands")) {
                        // The return value is not checked here, so every listed command runs even
                        // if an earlier one fails.
                        runCommand((Player) event.getWhoClicked(), command);
                    }
                } else {
                    event.getWhoClicked().closeInventory();
                }
            });
        }

        final ConfigurationSection items = cfg.getConfigurationSection("items");
        if (items == null) {
            return;
        }
        // Only top-level keys are read, and entries that are plain values rather than sections are
        // skipped below.
        for (final String key : items.getKeys(false)) {
            final ConfigurationSection section = items.getConfigurationSection(key);
            if (section == null) {
                continue;
            }
            // The lambda keeps this section, so price and commands are read from it at click time.
            setButton(section.getInt("slot"), ItemBuilder.fromSection(section).build(),
                    event -> purchase((Player) event.getWhoClicked(), section));
        }
    }

    /** Charges the configured shard cost, runs the configured commands, and reverts the charge if any fail. */
    private void purchase(final Player player, final ConfigurationSection section) {
        // A missing price reads as 0.0, so the balance check below passes for any balance of zero
        // or more.
        final double price = section.getDouble("price");
        final int balance = DonutShop.getInstance().getShopManager().getBalance(player, true);
        final FileConfiguration messages = DonutShop.getInstance().getConfigManager().getShardConfig("messages.yml");
        final String currency = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");

        // The int balance is widened to double for the comparison: a balance of 49 fails against a
        // price of 49.5.
        if (balance >= price) {
            // If removal fails, nothing has been charged and no command runs.
            if (!DonutShop.getInstance().getShopManager().removeBalance(player, price, true)) {
                String message = "&cThe purchase could not be completed. You have not been charged.";
                if (messages != null) {
                    message = messages.getString("purchase-failed", message);
                }
                player.sendMessage(ChatUtil.colorize(message.replace("%currency%", currency)));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5F, 1.0F);
                return;
            }
            // If any command fails, the price is refunded and the remaining commands are skipped.
            for (final String command : section.getStringList("commands")) {
                // Only the balance is restored on failure, and commands that already succeeded
                // stay in effect.
                if (!runCommand(player, command)) {
                    DonutShop.getInstance().getLogger().severe(
                            "Shard shop command failed for " + player.getName() + " (\"" + command
                                    + "\"); refunding " + (int) price + " " + currency + ".");
                    DonutShop.getInstance().getShopManager().addBalance(player, price, true);
                    String failMsg = "&cThat purchase failed, so your %currency% has been refunded.";
                    if (messages != null) {
                        failMsg = messages.getString("purchase-refunded", failMsg);
                    }
                    player.sendMessage(ChatUtil.colorize(failMsg.replace("%currency%", currency)));
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5F, 1.0F);
                    return;
                }
            }
            String message = "&aYou purchased %product% &afor %price% %currency%!";
            if (messages != null) {
                message = messages.getString("purchased-from-shop", message);
            }
            // If the section has no "name", the section key is shown as the product.
            message = message
                    .replace("%product%", section.getString("name", section.getName()))
                    .replace("%price%", String.valueOf((int) price))
                    .replace("%currency%", currency);
            player.sendMessage(ChatUtil.colorize(message));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5F, 1.0F);
            final FileConfiguration general = DonutShop.getInstance().getConfigManager().getShardShopConfig();
            if (general != null && general.getBoolean("CloseGuiOnPurchase", false)) {
                player.closeInventory();
            }
        } else {
            String message = "&cYou need %price% %currency% but you're missing %missing% %currency%.";
            if (messages != null) {
                message = messages.getString("no-enough-shard-shop", message);
            }
            final String formatted = message
                    .replace("%price%", String.valueOf((int) price))
                    .replace("%currency%", currency)
                    .replace("%missing%", String.valueOf(((int) price) - balance));
            player.sendMessage(ChatUtil.colorize(formatted));
            try {
                // The same text is also shown on the action bar.
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        new TextComponent(ChatUtil.colorize(formatted)));
            } catch (Exception ignored) {
                // The chat message above has already been sent.
            }
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5F, 1.0F);
        }
    }

    /** Runs a configured command. Returns whether it succeeded; false if it threw. */
    private boolean runCommand(final Player player, final String command) {
        // %player% is substituted before the prefix check, so it works for both player and console
        // commands.
        final String resolved = command.replace("%player%", player.getName());
        try {
            // The prefix includes its trailing space, so "[player] spawn" runs "spawn" as the
            // player.
            if (resolved.startsWith("[player] ")) {
                return player.performCommand(resolved.substring("[player] ".length()));
            }
            // Commands without the prefix run as the console, and the dispatcher's boolean becomes
            // the result.
            return Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved);
        } catch (Exception e) {
            DonutShop.getInstance().getLogger().severe(
                    "Shard shop command threw: \"" + resolved + "\" - " + e);
            return false;
        }
    }
}

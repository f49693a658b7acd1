/*
 * Shows one page of the shard balance leaderboard in a 54-slot menu, laid out from
 * Shards/Gui/Leaderboard.yml when that file exists. The title is built statically before the
 * superclass constructor, and it computes the page count from countAccounts at 45 entries per
 * page. populate fills every slot with a gray pane, places up to 45 player heads from
 * getLeaderboard, and then adds the previous, next and current page items. The navigation buttons
 * open a new Leaderboard for the adjacent page instead of redrawing this one. The page count is
 * computed separately in buildTitle and in populate.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.byebye.donutShop.DonutShop;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Leaderboard extends BaseMenu {

    private final Player viewer;
    private final int page;
    private final FileConfiguration config;

    public Leaderboard(final Player viewer, final int page) {
        super(buildTitle(page), 54);
        this.viewer = viewer;
        this.page = page;

        final File file = new File(DonutShop.getInstance().getDataFolder(), "Shards/Gui/Leaderboard.yml");
        // Without the file, an empty config is used, so all defaults apply and the page items are
        // left out because their sections are null.
        this.config = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();

        populate();
    }

    private static String buildTitle(final int page) {
        final File file = new File(DonutShop.getInstance().getDataFolder(), "Shards/Gui/Leaderboard.yml");
        final String currency = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
        final int perPage = 45;
        // This is ceiling division: 46 accounts give (46+44)/45 = 2 pages, and 0 accounts give 0,
        // which is raised to 1.
        final int max = Math.max(1, (DonutShop.getInstance().getShardDatabase().countAccounts() + perPage - 1) / perPage);
        if (!file.exists()) {
            return ChatUtil.colorize("&d" + currency + " Leaderboard &8(&7" + page + "/" + max + "&8)");
        }
        final FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        String title = cfg.getString("Title", "&d%currency% Leaderboard &8(&7%page%/%max%&8)");
        title = title.replace("%currency%", currency)
                .replace("%page%", String.valueOf(page))
                .replace("%max%", String.valueOf(max));
        return ChatUtil.colorize(title);
    }

    private void populate() {
        inventory.clear();

        // Every slot gets the filler first, and heads and page items later overwrite their own
        // slots.
        final ItemStack filler = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).withDisplayName(" ").build();
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }

        final String currency = DonutShop.getInstance().getConfigManager().getMainConfig().getString("Currency", "Shard");
        final int perPage = 45;

        // A configured slot list replaces the default slots 0 to 44, and entries beyond its length
        // are dropped by the loop bound below.
        List<Integer> slots = config.getIntegerList("Players-Display-Slot");
        if (slots.isEmpty()) {
            slots = new ArrayList<>();
            for (int i = 0; i < perPage; i++) {
                slots.add(i);
            }
        }

        // Pages are 1-based: page 3 skips the first 90 entries.
        final int offset = (page - 1) * perPage;
        final List<ShardDatabase.LeaderboardEntry> entries =
                DonutShop.getInstance().getShardDatabase().getLeaderboard(perPage, offset);
        final int max = Math.max(1, (DonutShop.getInstance().getShardDatabase().countAccounts() + perPage - 1) / perPage);

        final String nameFormat = config.getString("Head-config.Player-Display-Name", "&5&l%player%");
        final List<String> loreFormat = config.getStringList("Head-config.Player-Lore");

        for (int i = 0; i < entries.size() && i < slots.size(); i++) {
            final ShardDatabase.LeaderboardEntry entry = entries.get(i);
            final OfflinePlayer target = Bukkit.getOfflinePlayer(UUID.fromString(entry.getUuid()));
            // The name is null for players the server has no record of, so they show as "Unknown".
            final String name = target.getName() != null ? target.getName() : "Unknown";

            final List<String> lore = new ArrayList<>();
            for (final String line : loreFormat) {
                lore.add(ChatUtil.colorize(line
                        .replace("%currency%", currency)
                        .replace("%shard%", String.valueOf(entry.getBalance()))));
            }

            final ItemStack skull = new ItemBuilder(Material.PLAYER_HEAD)
                    .withOwner(target)
                    .withDisplayName(ChatUtil.colorize(nameFormat.replace("%player%", name)))
                    .withLore(lore)
                    .build();
            // The heads are placed with no click action.
            setButton(slots.get(i), skull, null);
        }

        // A previous button appears only after the first page, and a next button only while page
        // is below max, so a single page shows neither.
        if (page > 1) {
            final ConfigurationSection section = config.getConfigurationSection("Items.Previous-Page");
            if (section != null) {
                setButton(section.getInt("slot", 48), ItemBuilder.fromSection(section).build(),
                        event -> new Leaderboard(viewer, page - 1).open(viewer));
            }
        }

        if (page < max) {
            final ConfigurationSection section = config.getConfigurationSection("Items.Next-Page");
            if (section != null) {
                setButton(section.getInt("slot", 50), ItemBuilder.fromSection(section).build(),
                        event -> new Leaderboard(viewer, page + 1).open(viewer));
            }
        }

        final ConfigurationSection current = config.getConfigurationSection("Items.Current-Page");
        if (current != null) {
            final int slot = current.getInt("slot", 49);
            final ItemStack item = ItemBuilder.fromSection(current).build();
            // Only the lore gets %page% and %max% filled in, not the display name.
            final ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasLore()) {
                final List<String> lore = new ArrayList<>();
                for (final String line : meta.getLore()) {
                    lore.add(line.replace("%page%", String.valueOf(page)).replace("%max%", String.valueOf(max)));
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            setButton(slot, item, null);
        }
    }
}

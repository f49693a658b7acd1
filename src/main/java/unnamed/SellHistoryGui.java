/*
 * Shows a player's past sales from the sell_history table in a 54-slot paged menu, with 45 entries
 * per page in slots 0-44 and navigation and sort buttons below them. The constructor loads
 * SellHistory.yml, or an empty config, and calls populateItems. That method queries one page plus
 * one extra row, renders each row as an item named after its material, and adds the previous, next
 * and sort buttons. Each button opens a fresh instance with a new page or the next sort type
 * rather than changing this one.
 */
package unnamed;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.byebye.donutShop.DonutShop;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@SuppressWarnings("unused")
public class SellHistoryGui extends BaseMenu {

    private final Player player;
    private int page;
    private final SortType sortType;
    private final FileConfiguration history;

    public SellHistoryGui(Player player, int page, SortType sortType) {
        // The title is built from the page as passed, before any field can be set.
        super(buildTitle(page), 54);
        this.player = player;
        // Caps the page at 10, which also keeps the next button from appearing on page 10.
        this.page = Math.min(page, 10);
        this.sortType = sortType;

        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/SellHistory.yml");
        if (file.exists()) {
            this.history = YamlConfiguration.loadConfiguration(file);
        } else {
            // An empty config yields no Spent-Lore and no button sections, so only the entries and
            // their date lines appear.
            this.history = new YamlConfiguration();
        }

        populateItems();
    }

    private static String buildTitle(int page) {
        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/SellHistory.yml");
        if (file.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            String raw = config.getString("Title", "ѕᴇʟʟ ʜɪѕᴛᴏʀʏ (page %page%)");
            return ChatUtil.colorize(raw.replace("%page%", String.valueOf(page)));
        }
        return ChatUtil.colorize("ѕᴇʟʟ ʜɪѕᴛᴏʀʏ (page " + page + ")");
    }

    private void populateItems() {
        inventory.clear();

        // Fetches 46 rows, where the 46th only shows that a next page exists. Example: page 3
        // reads from offset 90 and shows rows 90-134.
        List<HistoryEntry> entries = queryHistory((page - 1) * 45, 46);
        boolean hasNext = entries.size() > 45 && page < 10;
        int displayCount = Math.min(entries.size(), 45);

        List<String> spentLore = history.getStringList("Spent-Lore");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < displayCount; i++) {
            HistoryEntry entry = entries.get(i);

            List<String> lore = new ArrayList<>();
            for (String line : spentLore) {
                String processed = line
                        .replace("%spent%", ChatUtil.formatNumber(entry.spent))
                        .replace("%amount%", String.valueOf(entry.amount));
                lore.add(ChatUtil.colorize(processed));
            }
            // The timestamp is read as epoch milliseconds and shown in dark gray beneath the
            // configured lore.
            lore.add(ChatUtil.colorize("&8" + dateFormat.format(new Date(entry.timestamp))));

            Material mat = Material.matchMaterial(entry.itemName);
            // Item names that match no material are shown as paper.
            if (mat == null) mat = Material.PAPER;

            ItemStack item = new ItemBuilder(mat)
                    .withDisplayName("&a" + ChatUtil.toTitleCase(entry.itemName))
                    .withLore(lore)
                    .build();
            setButton(i, item, null);
        }

        if (page > 1) {
            ConfigurationSection prevSec = history.getConfigurationSection("Navigation.Prev-Page");
            if (prevSec != null) {
                // Default slots are 45 for previous, 53 for next and 49 for sort, all in the
                // bottom row below the 45 entries.
                int slot = prevSec.getInt("slot", 45);
                setButton(slot, ItemBuilder.fromSection(prevSec).build(), e ->
                    new SellHistoryGui(player, page - 1, sortType).open(player));
            }
        }

        if (hasNext) {
            ConfigurationSection nextSec = history.getConfigurationSection("Navigation.Next-Page");
            if (nextSec != null) {
                int slot = nextSec.getInt("slot", 53);
                setButton(slot, ItemBuilder.fromSection(nextSec).build(), e ->
                    new SellHistoryGui(player, page + 1, sortType).open(player));
            }
        }

        ConfigurationSection sortSec = history.getConfigurationSection("Items.Sort");
        if (sortSec != null) {
            ItemStack sortItem = ItemBuilder.fromSection(sortSec).build();

            if (sortItem.hasItemMeta() && sortItem.getItemMeta().hasLore()) {
                List<String> lore = new ArrayList<>();
                for (String line : sortItem.getItemMeta().getLore()) {
                    lore.add(line.replace("%sort-type%", sortType.getLabel()));
                }
                ItemMeta meta = sortItem.getItemMeta();
                meta.setLore(lore);
                sortItem.setItemMeta(meta);
            }

            int slot = sortSec.getInt("slot", 49);
            // The sort button keeps the current page and moves to the next sort type.
            setButton(slot, sortItem, e ->
                new SellHistoryGui(player, page, sortType.next()).open(player));
        }
    }

    private List<HistoryEntry> queryHistory(int offset, int limit) {
        List<HistoryEntry> entries = new ArrayList<>();
        Connection conn = DonutShop.getInstance().getSellDatabase().getConnection();
        // Without a database connection the page is simply empty.
        if (conn == null) return entries;

        String sort = "timestamp DESC";
        // The ORDER BY text comes only from these fixed strings chosen by the enum; uuid, limit
        // and offset are bound as parameters.
        if (sortType == SortType.AMOUNT) sort = "amount DESC";
        else if (sortType == SortType.NAME) sort = "item_name ASC";

        String query = "SELECT id, item_name, amount, spent, timestamp FROM sell_history "
                + "WHERE uuid = ? ORDER BY " + sort + " LIMIT ? OFFSET ?";

        try (PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setString(1, player.getUniqueId().toString());
            stmt.setInt(2, limit);
            stmt.setInt(3, offset);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    entries.add(new HistoryEntry(
                            rs.getInt("id"),
                            rs.getString("item_name"),
                            rs.getInt("amount"),
                            rs.getDouble("spent"),
                            rs.getLong("timestamp")
                    ));
                }
            }
        } catch (SQLException e) {
            // On an SQL error the rows read so far are still returned.
            e.printStackTrace();
        }
        return entries;
    }

    public enum SortType {
        DATE("Date"), AMOUNT("Amount"), NAME("Name");

        private final String label;

        SortType(String label) { this.label = label; }

        public String getLabel() { return label; }

        /**
         * Cycles DATE to AMOUNT to NAME and back to DATE.
         */
        public SortType next() {
            int idx = (ordinal() + 1) % values().length;
            return values()[idx];
        }
    }

    /**
     * One row of sell_history as read by queryHistory.
     */
    static class HistoryEntry {
        int id;
        String itemName;
        int amount;
        double spent;
        long timestamp;

        public HistoryEntry(int id, String itemName, int amount, double spent, long timestamp) {
            this.id = id;
            this.itemName = itemName;
            this.amount = amount;
            this.spent = spent;
            this.timestamp = timestamp;
        }
    }
}

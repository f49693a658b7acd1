/*
 * Shows every material's sell price in a paged chest menu, with a category filter and three sort
 * orders. The constructor loads the Worth.yml layout, or an empty config if the file is absent,
 * then populate fills the first 45 slots with price items and adds navigation, sort, filter and
 * refresh buttons from config sections. Every button click builds a new WorthGui with a changed
 * page, sort or filter and opens it for the viewer, so each instance renders one fixed view.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.byebye.donutShop.DonutShop;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WorthGui extends BaseMenu {

    /**
     * Cycles through its constants by ordinal modulo three: PRICE_LOW has ordinal 2, and (2 + 1) %
     * 3 = 0 gives NAME again.
     */
    public enum SortMode {
        NAME("Name"), PRICE_HIGH("Price (High to Low)"), PRICE_LOW("Price (Low to High)");
        private final String label;
        SortMode(String label) { this.label = label; }
        public String getLabel() { return label; }
        public SortMode next() { return values()[(this.ordinal() + 1) % values().length]; }
    }

    private final Player viewer;
    private final int page;
    private final SortMode sort;
    private final String filter;
    /**
     * When Worth.yml is missing this is an empty config, so each button section comes back null
     * and is skipped, and the lore template falls back to its default.
     */
    private final FileConfiguration worth;

    public WorthGui(Player viewer, int page, SortMode sort, String filter) {
        super(buildTitle(page), 54);
        this.viewer = viewer;
        this.page = page;
        this.sort = sort;
        this.filter = filter;

        File worthFile = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Worth.yml");
        if (worthFile.exists()) {
            this.worth = YamlConfiguration.loadConfiguration(worthFile);
        } else {
            this.worth = new YamlConfiguration();
        }
        // Called last because populate reads every field, including worth.
        populate();
    }

    /**
     * Static because it runs inside the super call, before any instance field is set, so it loads
     * the file again on its own.
     */
    private static String buildTitle(int page) {
        File worthFile = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Worth.yml");
        if (worthFile.exists()) {
            FileConfiguration cfg = YamlConfiguration.loadConfiguration(worthFile);
            return ChatUtil.colorize(cfg.getString("Title", "&8ɪᴛᴇᴍ ᴘʀɪᴄᴇѕ &8(Page: &8%page%&8)").replace("%page%", String.valueOf(page)));
        }
        return ChatUtil.colorize("&8ɪᴛᴇᴍ ᴘʀɪᴄᴇѕ &8(Page: " + page + ")");
    }

    private void populate() {
        inventory.clear();
        Map<Material, SellMultiplierManager.PriceEntry> all = DonutShop.getInstance().getPriceManager().getPriceEntries();
        List<Map.Entry<Material, SellMultiplierManager.PriceEntry>> entries = new ArrayList<>(all.entrySet());

        // The value "ALL", in any case, keeps every entry; any other filter keeps only entries
        // whose category matches it case-insensitively.
        if (!filter.equalsIgnoreCase("ALL")) {
            entries.removeIf(entry -> !entry.getValue().getCategory().equalsIgnoreCase(filter));
        }

        if (sort == SortMode.NAME) {
            entries.sort(Comparator.comparing(e -> e.getKey().name()));
        } else if (sort == SortMode.PRICE_HIGH) {
            // The arguments are swapped so that higher prices sort first.
            entries.sort((e1, e2) -> Double.compare(e2.getValue().getPricePerUnit(), e1.getValue().getPricePerUnit()));
        } else if (sort == SortMode.PRICE_LOW) {
            entries.sort(Comparator.comparingDouble(e -> e.getValue().getPricePerUnit()));
        }

        // Pages start at 1. With 100 entries, page 2 starts at index 45 and shows 45 items, and
        // 100 > 90 means a next page exists. Page 3 starts at 90 and shows 10 items, and 100 > 135
        // is false. A page past the end gives a negative count, so the loop below places nothing.
        int itemsPerPage = 45;
        int startIndex = (page - 1) * itemsPerPage;
        boolean hasNextPage = entries.size() > startIndex + itemsPerPage;
        int itemsOnThisPage = Math.min(entries.size() - startIndex, itemsPerPage);

        String loreTemplate = worth.getString("WorthLore", "&fDefault worth: &#00f986$%unit_price%");

        for (int i = 0; i < itemsOnThisPage; i++) {
            Map.Entry<Material, SellMultiplierManager.PriceEntry> entry = entries.get(startIndex + i);
            Material material = entry.getKey();
            SellMultiplierManager.PriceEntry priceEntry = entry.getValue();

            List<String> lore = new ArrayList<>();
            lore.add(ChatUtil.colorize(loreTemplate.replace("%unit_price%", ChatUtil.formatNumber(priceEntry.getPricePerUnit()))));
            lore.add(ChatUtil.colorize("&7Category: &b" + ChatUtil.toTitleCase(priceEntry.getCategory())));

            ItemStack item = new ItemBuilder(material)
                    .withDisplayName("&a" + ChatUtil.toTitleCase(material.name()))
                    .withLore(lore)
                    .build();

            // A null action leaves price items with no click behaviour.
            setButton(i, item, null);
        }

        // The previous-page button appears only after page 1 and only if its section is
        // configured; it defaults to slot 45.
        if (page > 1) {
            ConfigurationSection section = worth.getConfigurationSection("Navigation.Prev-Page");
            if (section != null) {
                setButton(section.getInt("slot", 45), ItemBuilder.fromSection(section).build(), e -> new WorthGui(viewer, page - 1, sort, filter).open(viewer));
            }
        }

        if (hasNextPage) {
            ConfigurationSection section = worth.getConfigurationSection("Navigation.Next-Page");
            if (section != null) {
                setButton(section.getInt("slot", 53), ItemBuilder.fromSection(section).build(), e -> new WorthGui(viewer, page + 1, sort, filter).open(viewer));
            }
        }

        ConfigurationSection sortSection = worth.getConfigurationSection("Items.Sort");
        if (sortSection != null) {
            ItemStack sortItem = ItemBuilder.fromSection(sortSection).build();
            ItemMeta meta = sortItem.getItemMeta();
            if (meta != null) {
                // The current sort label is added below any lore the config already gives the
                // button.
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(ChatUtil.colorize("&7Current: &d" + sort.getLabel()));
                meta.setLore(lore);
                sortItem.setItemMeta(meta);
            }
            // Clicking keeps the current page and moves to the next sort mode.
            setButton(sortSection.getInt("slot", 48), sortItem, e -> new WorthGui(viewer, page, sort.next(), filter).open(viewer));
        }

        ConfigurationSection filterSection = worth.getConfigurationSection("Items.Filter");
        if (filterSection != null) {
            ItemStack filterItem = ItemBuilder.fromSection(filterSection).build();
            ItemMeta meta = filterItem.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(ChatUtil.colorize("&7Current: &d" + ChatUtil.toTitleCase(filter)));
                meta.setLore(lore);
                filterItem.setItemMeta(meta);
            }

            // Categories come from the unfiltered map, uppercased, sorted, with ALL placed first.
            Set<String> categories = new HashSet<>();
            for (SellMultiplierManager.PriceEntry entry : all.values()) {
                categories.add(entry.getCategory().toUpperCase());
            }
            List<String> sortedCategories = new ArrayList<>(categories);
            Collections.sort(sortedCategories);
            sortedCategories.add(0, "ALL");

            setButton(filterSection.getInt("slot", 50), filterItem, e -> {
                // With the list [ALL, BLOCKS, ORES] and the filter "ores", the index is 2, and (2
                // + 1) % 3 = 0 wraps back to ALL. A filter that is not in the list gives -1, which
                // moves to ALL. Changing the filter resets the view to page 1.
                int currentIndex = sortedCategories.indexOf(filter.toUpperCase());
                int nextIndex = (currentIndex + 1) % sortedCategories.size();
                String nextFilter = sortedCategories.get(nextIndex);
                new WorthGui(viewer, 1, sort, nextFilter).open(viewer);
            });
        }

        ConfigurationSection refreshSection = worth.getConfigurationSection("Items.Refresh");
        if (refreshSection != null) {
            setButton(refreshSection.getInt("slot", 49), ItemBuilder.fromSection(refreshSection).build(), e -> {
                // The price manager is reloaded before the menu is rebuilt, so the new view reads
                // the fresh prices.
                DonutShop.getInstance().getPriceManager().reload();
                new WorthGui(viewer, page, sort, filter).open(viewer);
            });
        }
    }
}

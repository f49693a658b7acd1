/*
 * Drives the sell side of the plugin. Putting items into a SellGui and closing it pays priced
 * items through the registered economy, records history rows and category progress, and hands back
 * unpriced items. Other tests cover multiplier levels, setPrice writing the YAML files, the
 * multiplier menu, the paged worth list with its sort, filter and refresh buttons, and the paged
 * sell history. The helpers at the end open menus, build items, and read balances, progress,
 * history rows and menu slots.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInServer;

class SellTest extends StandInTest {

    Player steve;

    @BeforeEach
    void join() {
        steve = StandInServer.join("Steve");
    }

    @Test
    void closingTheSellMenuPaysThePricedItemsAndReturnsTheRest() throws Exception {
        for (Material m : List.of(Material.DIAMOND_SWORD, Material.IRON_PICKAXE, Material.SHULKER_BOX)) {
            plugin.getPriceManager().setPrice(m, 500);
        }
        plugin.getSellDatabase().addMultiplierProgress(steve.getUniqueId(), "ores", 10_000); // ores pays x1.1
        // Filling 34 of the 36 main inventory slots leaves exactly two free slots for returned
        // items.
        for (int i = 0; i < 34; i++) steve.getInventory().setItem(i, new ItemStack(Material.COBBLESTONE, 64));
        // The sword, the pickaxe and the shulker are each priced at 500. They carry an
        // enchantment, damage with a worth line, and stored diamonds, and the assertions below
        // expect all three back unsold.
        ItemStack sword = item(Material.DIAMOND_SWORD, meta -> meta.addEnchant(Enchantment.SHARPNESS, 1, false));
        ItemStack pickaxe = damagedPickaxe(ChatUtil.colorize("&fWorth: &#00f986$500"), "Old faithful");
        Container box = new Container(27);
        box.getInventory().setItem(4, new ItemStack(Material.DIAMOND, 3));
        ItemStack shulker = item(Material.SHULKER_BOX, meta -> ((BlockStateMeta) meta).setBlockState(box));

        sell(new ItemStack(Material.DIAMOND, 10), new ItemStack(Material.WHEAT, 20), new ItemStack(Material.STONE, 5),
                sword, pickaxe, shulker);

        assertEquals(1120, balance(), 1e-9); // 10 x 100 x 1.1 + 20 x 1 x 1.0
        // Amounts use dot grouping, so 1120 prints as $1.120.
        assertTrue(steve.getMessages().contains(ChatUtil.colorize("&aYou sold your items for &#00f986$1.120")));
        assertEquals(List.of("DIAMOND 10 1100.0", "WHEAT 20 20.0"), history());
        // Progress rises by the amount paid after the multiplier: ores goes from 10_000 to 11_100,
        // and farming goes from 0 to 20.
        assertEquals(11_100, progress("ores"), 1e-9);
        assertEquals(20, progress("farming"), 1e-9);
        // Two free slots take the first two returned items; the rest is dropped, without the worth line.
        assertEquals(List.of(new ItemStack(Material.STONE, 5), sword), Arrays.asList(steve.getInventory().getContents()).subList(34, 36));
        assertEquals(List.of(damagedPickaxe("Old faithful"), shulker),
                steve.getWorld().getDroppedItems().stream().map(Item::getItemStack).toList());
    }

    @Test
    void withNoEconomyThePayoutIsRefusedAndEveryItemComesBack() throws Exception {
        // Removing the economy service makes the payout fail.
        Bukkit.getServicesManager().unregister(StandInServer.economy());

        sell(new ItemStack(Material.DIAMOND, 10), new ItemStack(Material.STONE, 5));

        // Nothing is paid, recorded or messaged, and both stacks come back in their original
        // order.
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 10), new ItemStack(Material.STONE, 5)),
                Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull).toList());
        assertEquals(0, balance());
        assertEquals(List.of(), history());
        assertEquals(0, progress("ores"));
        assertEquals(List.of(), steve.getMessages());
    }

    @ParameterizedTest
    @CsvSource({"9999.99, 100", "10000, 110", "90000000, 150"})
    void eachLevelPriceReachedAddsATenthToTheCategoryMultiplier(double soldBefore, double paid) {
        plugin.getSellDatabase().addMultiplierProgress(steve.getUniqueId(), "ores", soldBefore);
        sell(new ItemStack(Material.DIAMOND));
        assertEquals(paid, balance(), 1e-9);
    }

    @Test
    void setPriceWritesTheCategoryFileOrCustomYmlAndSellsAtTheNewPriceAtOnce() {
        // DIAMOND already belongs to ores, so its price goes into ores.yml.
        plugin.getPriceManager().setPrice(Material.DIAMOND, 250);
        // STONE, which the first test leaves unsold, belongs to no category file, so it lands
        // alone in custom.yml.
        plugin.getPriceManager().setPrice(Material.STONE, 3);

        YamlConfiguration ores = YamlConfiguration.loadConfiguration(multiplierFile("ores"));
        assertEquals(250, ores.getDouble("allowed-types.DIAMOND.price-per-unit"));
        YamlConfiguration custom = YamlConfiguration.loadConfiguration(multiplierFile("custom"));
        assertEquals(Set.of("STONE"), custom.getConfigurationSection("allowed-types").getKeys(false));
        assertEquals(3, custom.getDouble("allowed-types.STONE.price-per-unit"));

        sell(new ItemStack(Material.DIAMOND, 2), new ItemStack(Material.STONE, 10));
        // At multiplier 1.0, 2 × 250 + 10 × 3 = 530, and custom progress gains the same 30.
        assertEquals(530, balance(), 1e-9);
        assertEquals(30, progress("custom"), 1e-9);
    }

    @Test
    void sellMenuShowsEachCategorysMultiplierAndProgressAndOpensItsLevels() {
        // With 30_000 sold in ores, level 1 at 10_000 is reached and level 2 needs 50_000. The bar
        // therefore reads 30_000 / 50_000 = 60%, drawn as six green and four red marks.
        plugin.getSellDatabase().addMultiplierProgress(steve.getUniqueId(), "ores", 30_000);
        new MultiplierMenu(steve).open(steve);

        assertEquals("Ores", name(slot(11)));
        assertEquals(List.of(ChatUtil.colorize("&7Multiplier: &a1.1x"),
                ChatUtil.colorize("&7[" + "&a|".repeat(6) + "&c|".repeat(4) + "&7] &760.0%"),
                ChatUtil.colorize("&7Click to see the levels")), slot(11).getItemMeta().getLore());
        assertEquals("Farming", name(slot(13)));
        assertEquals(List.of("Multiplier: 1.0x", "[||||||||||] 0.0%"), lore(slot(13)).subList(0, 2));

        // Clicking a category opens its level view.
        StandInServer.click(steve, 11);
        assertEquals("Ores Progress", ChatColor.stripColor(steve.getTopInventory().getTitle()));
        assertEquals(Material.DIAMOND, slot(4).getType());
        // Level panes run down a column nine slots apart. Lime marks a reached level, yellow the
        // current one with a sold/needed line, and red a locked one with the amount left to
        // unlock.
        assertEquals(Material.LIME_STAINED_GLASS_PANE, slot(10).getType());
        assertEquals(List.of("Multiplier: 1.1x", "[||||||||||] 100.0%"), lore(slot(10)));
        assertEquals(Material.YELLOW_STAINED_GLASS_PANE, slot(19).getType());
        assertEquals(List.of("Multiplier: 1.2x", "[||||||||||] 60.0%", "Sold: $30.000 / $50.000"), lore(slot(19)));
        assertEquals(Material.RED_STAINED_GLASS_PANE, slot(28).getType());
        assertEquals(List.of("Multiplier: 1.3x", "Sell $250.000 to unlock"), lore(slot(28)));

        // Slot 45 leads back to the multiplier menu.
        StandInServer.click(steve, 45);
        assertInstanceOf(MultiplierMenu.class, steve.getTopInventory().getHolder());
        assertEquals("Ores", name(slot(11)));
    }

    @Nested
    class PriceList {

        /**
         * Opens page 1, sorted by name, with the ALL filter.
         */
        void open() {
            new WorthGui(steve, 1, WorthGui.SortMode.NAME, "ALL").open(steve);
        }

        @Test
        void showsEveryPricedItem45APageWithNextAndPreviousButtons() {
            // Prices 30 more unpriced materials at 1, so the 18 default entries plus these 48 run
            // past one page of 45.
            Arrays.stream(Material.values()).filter(m -> !m.isAir() && plugin.getPriceManager().getPriceEntry(m) == null)
                    .limit(30).forEach(m -> plugin.getPriceManager().setPrice(m, 1));
            List<String> all = plugin.getPriceManager().getPriceEntries().keySet().stream().map(Material::name)
                    .sorted().map(ChatUtil::toTitleCase).toList();
            open();

            List<String> seen = new ArrayList<>(shown());
            assertEquals(45, seen.size());
            // Page 1 has no previous button in slot 45, and slot 53 turns to the next page.
            assertNull(slot(45));
            StandInServer.click(steve, 53);
            assertEquals("ɪᴛᴇᴍ ᴘʀɪᴄᴇѕ (Page: 2)", ChatColor.stripColor(steve.getTopInventory().getTitle()));
            seen.addAll(shown());
            assertEquals(all, seen);
            // The last page has no next button.
            assertNull(slot(53));
            StandInServer.click(steve, 45);
            assertEquals(all.subList(0, 45), shown());
        }

        @Test
        void sortCyclesNamePriceHighAndPriceLow() {
            open();
            assertEquals("Bone", name(slot(0)));
            // Slot 48 cycles Name, then Price (High to Low), then Price (Low to High), then back
            // to Name.
            StandInServer.click(steve, 48);
            assertEquals(List.of("Diamond", "Emerald", "Gold Ingot"), shown().subList(0, 3));
            assertEquals("Current: Price (High to Low)", last(lore(slot(48))));
            StandInServer.click(steve, 48);
            // Lowest price first puts $0.50 in slot 0 and Diamond last, in slot 17, the 18th of
            // the 18 defaults.
            assertEquals("Worth: $0.50", lore(slot(0)).get(0));
            assertEquals("Diamond", name(slot(17)));
            StandInServer.click(steve, 48);
            assertEquals("Bone", name(slot(0)));
            assertEquals("Current: Name", last(lore(slot(48))));
        }

        @Test
        void filterCyclesAllAndEachCategory() {
            open();
            for (String category : List.of("Farming", "Mobs", "Ores")) {
                // Slot 50 cycles All, then Farming, Mobs and Ores, then back to All. Each default
                // category holds 6 of the 18 entries.
                StandInServer.click(steve, 50);
                assertEquals(6, shown().size(), category);
                for (int i = 0; i < 6; i++) assertEquals("Category: " + category, lore(slot(i)).get(1));
                assertEquals("Current: " + category, last(lore(slot(50))));
            }
            StandInServer.click(steve, 50);
            assertEquals(18, shown().size());
            assertEquals("Current: All", last(lore(slot(50))));
        }

        @Test
        void refreshReloadsThePrices() throws Exception {
            open();
            File ores = multiplierFile("ores");
            YamlConfiguration config = YamlConfiguration.loadConfiguration(ores);
            // ores.yml is edited on disk outside the plugin, and slot 49 must pick up the change.
            config.set("allowed-types.DIAMOND.price-per-unit", 250);
            config.save(ores);

            StandInServer.click(steve, 49);
            int diamond = shown().indexOf("Diamond");
            // A whole price prints without decimals as $250, while 0.5 printed as $0.50.
            assertEquals("Worth: $250", lore(slot(diamond)).get(0));
        }
    }

    @Nested
    class History {

        /**
         * Inserts a row straight into sell_history. Locale.ROOT keeps a dot in %f, so the SQL
         * number parses under any default locale.
         */
        void sale(String player, String item, int amount, double spent, long time) throws SQLException {
            plugin.getSellDatabase().getConnection().createStatement().execute(String.format(Locale.ROOT,
                    "INSERT INTO sell_history (uuid, item_name, amount, spent, timestamp) VALUES ('%s', '%s', %d, %f, %d)",
                    StandInServer.join(player).getUniqueId(), item, amount, spent, time));
        }

        @Test
        void showsThePlayersSalesNewestFirstAndSortsByAmountAndName() throws Exception {
            sale("Steve", "COAL", 50, 100, 1000);
            sale("Steve", "DIAMOND", 2, 200, 3000);
            sale("Steve", "BONE", 20, 20, 2000);
            // Alex's row must not appear in Steve's history.
            sale("Alex", "EMERALD", 1, 50, 4000);
            new SellHistoryGui(steve, 1, SellHistoryGui.SortType.DATE).open(steve);

            assertEquals(List.of("Diamond", "Bone", "Coal"), shown());
            assertEquals(List.of("Amount: 2", "Sold for: $200"), lore(slot(0)).subList(0, 2));
            // Slot 49 cycles Date, then Amount (largest first), then Name (A to Z), then back to
            // Date (newest first). The ":? " split turns each string into the label and the three
            // expected names.
            for (String order : List.of("Amount: Coal Bone Diamond", "Name: Bone Coal Diamond", "Date: Diamond Bone Coal")) {
                StandInServer.click(steve, 49);
                String[] words = order.split(":? ");
                assertEquals(List.of(words).subList(1, 4), shown(), order);
                assertEquals("Sorted by: " + words[0], lore(slot(49)).get(0));
            }
        }

        @Test
        void pagesHold45Sales() throws Exception {
            // Fifty rows with amount i at time 1000 + i. Newest first puts amounts 50 down to 6 on
            // page 1 and 5 down to 1 on page 2.
            for (int i = 1; i <= 50; i++) sale("Steve", "COAL", i, i, 1000 + i);
            new SellHistoryGui(steve, 1, SellHistoryGui.SortType.DATE).open(steve);

            assertEquals(45, shown().size());
            assertEquals("Amount: 50", lore(slot(0)).get(0));
            assertNull(slot(45));
            StandInServer.click(steve, 53);
            assertEquals(5, shown().size());
            assertEquals("Amount: 5", lore(slot(0)).get(0));
            assertNull(slot(53));
            StandInServer.click(steve, 45);
            assertEquals("Amount: 50", lore(slot(0)).get(0));
        }
    }

    /** Puts the items in a new sell menu, as /sell opens it, and closes it. */
    private void sell(ItemStack... items) {
        new SellGui().open(steve);
        for (int i = 0; i < items.length; i++) steve.getTopInventory().setItem(i, items[i]);
        steve.closeInventory();
    }

    private static ItemStack item(Material material, Consumer<ItemMeta> edit) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        edit.accept(meta);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Called once with the worth line and once without it, so the pickaxe handed back can be
     * compared with a copy that lacks that line.
     */
    private static ItemStack damagedPickaxe(String... lore) {
        return item(Material.IRON_PICKAXE, meta -> {
            ((Damageable) meta).setDamage(3);
            meta.setLore(List.of(lore));
        });
    }

    private double balance() { return StandInServer.economy().getBalance(steve); }

    private double progress(String category) {
        return plugin.getSellDatabase().getMultiplierProgress(steve.getUniqueId(), category);
    }

    private File multiplierFile(String category) {
        return new File(dataFolder, "Sell/Gui's/Multiplier/" + category + ".yml");
    }

    private List<String> history() throws SQLException {
        List<String> rows = new ArrayList<>();
        // Ordering by item name makes the list independent of insert order.
        try (PreparedStatement ps = plugin.getSellDatabase().getConnection().prepareStatement(
                "SELECT item_name, amount, spent FROM sell_history WHERE uuid = ? ORDER BY item_name")) {
            ps.setString(1, steve.getUniqueId().toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) rows.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getDouble(3));
            }
        }
        return rows;
    }

    private ItemStack slot(int slot) { return steve.getTopInventory().getItem(slot); }

    /** The names of the items in the listing rows (slots 0 to 44) of the open menu. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        // Empty slots are skipped, so the list length equals the number of filled listing rows.
        for (int i = 0; i < 45; i++) if (slot(i) != null) names.add(name(slot(i)));
        return names;
    }

    private static String name(ItemStack item) {
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    private static List<String> lore(ItemStack item) {
        return item.getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
    }

    private static String last(List<String> lines) { return lines.get(lines.size() - 1); }
}

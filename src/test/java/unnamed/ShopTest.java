package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ShopTest extends StandInTest {

    /** A category whose back button runs a command and whose only item runs a command that fails. */
    private static final String BROKEN = """
            navigation:
              back: {slot: 22, material: ARROW, commands: ["give %player% compass 1"]}
            items:
              nothing: {slot: 11, name: Nothing, material: BARRIER, price: 30, commands: ["give %player% not_a_material"]}
            """;

    @Override
    void prepare() throws Exception {
        // Written here rather than in a test so the file exists before StandInServer.start runs.
        write("Shop/categories/broken.yml", BROKEN);
    }

    @Test
    void shopMenuShowsItsCategoriesAndAClickOpensThatCategory() {
        Player steve = StandInServer.join("Steve");
        new ShopMenu().open(steve);
        assertEquals(Material.CHEST, steve.getTopInventory().getItem(13).getType());

        // The click is cancelled, so the chest icon is not taken. Instead, the click replaces the
        // menu with a CategoryShop.
        assertTrue(StandInServer.click(steve, 13).isCancelled());
        assertInstanceOf(CategoryShop.class, steve.getTopInventory().getHolder());
        assertEquals(Material.DIAMOND, steve.getTopInventory().getItem(11).getType());
    }

    @Test
    void multiCategoryShopShowsTheShardShopCategoriesAndBackReturnsToIt() throws Exception {
        write("Shards/shop.yml", """
                MultiCategory: true
                categories:
                  broken: {slot: 10, file: broken.yml, material: EMERALD}
                """);
        // The plug-in is already enabled by now, so this file is only seen after the reload.
        plugin.getConfigManager().reload();
        Player steve = StandInServer.join("Steve");
        new MultiCategoryShop().open(steve);
        assertEquals(Material.EMERALD, steve.getTopInventory().getItem(10).getType());
        // Slot 13 holds ShopMenu's chest, so an empty slot shows that this menu lists only the
        // shard shop's categories.
        assertNull(steve.getTopInventory().getItem(13));

        StandInServer.click(steve, 10);
        assertInstanceOf(CategoryShop.class, steve.getTopInventory().getHolder());
        assertEquals(Material.BARRIER, steve.getTopInventory().getItem(11).getType());

        // Slot 22 is BROKEN's back button. In multi-category mode it must reopen the category list
        // instead of running its give command, hence no compass.
        StandInServer.click(steve, 22);
        assertInstanceOf(MultiCategoryShop.class, steve.getTopInventory().getHolder());
        assertEquals(0, count(steve, Material.COMPASS), "back ran its commands as well");
    }

    @Test
    void withoutMultiCategoryBackRunsItsCommandsOrElseClosesTheMenu() {
        Player steve = StandInServer.join("Steve");
        new CategoryShop("broken.yml").open(steve);
        // Without MultiCategory, the same back button runs "give %player% compass 1", which gives
        // exactly one compass.
        StandInServer.click(steve, 22);
        assertEquals(1, count(steve, Material.COMPASS));

        new CategoryShop("main.yml").open(steve);
        StandInServer.click(steve, 22);
        // Back in main.yml is expected to close the menu, leaving no top inventory.
        assertNull(steve.getTopInventory());
    }

    @Test
    void buyingTakesThePriceRunsTheCommandsAndSaysSo() {
        Player steve = StandInServer.join("Steve");
        plugin.getShopManager().addBalance(steve, 60, true);
        new CategoryShop("main.yml").open(steve);

        StandInServer.click(steve, 11);
        // 60 Shards minus the 50 price leaves 10.
        assertEquals(10, plugin.getShopManager().getBalance(steve, true));
        assertEquals(1, count(steve, Material.DIAMOND));
        assertEquals("You purchased Diamond for 50 Shard!", said(steve));
    }

    @Test
    void withTooFewShardsNothingIsTakenAndTheMissingAmountIsNamed() {
        Player steve = StandInServer.join("Steve");
        plugin.getShopManager().addBalance(steve, 30, true);
        new CategoryShop("main.yml").open(steve);

        StandInServer.click(steve, 11);
        assertEquals(30, plugin.getShopManager().getBalance(steve, true));
        assertEquals(0, count(steve, Material.DIAMOND));
        // 30 Shards against a price of 50 gives a shortfall of 20. contains allows for other chat
        // lines, and passing said as the failure message prints the whole chat.
        assertTrue(said(steve).contains("You need 50 Shard but you're missing 20 Shard."), said(steve));
    }

    @Test
    void whenACommandFailsTheShardsAreRefunded() {
        Player steve = StandInServer.join("Steve");
        plugin.getShopManager().addBalance(steve, 40, true);
        new CategoryShop("broken.yml").open(steve);

        StandInServer.click(steve, 11);
        // The item costs 30, but dispatching "give Steve not_a_material" fails because no material
        // matches. The balance must end at 40, not 10.
        assertEquals(40, plugin.getShopManager().getBalance(steve, true));
        assertEquals("That purchase failed, so your Shard has been refunded.", said(steve));
    }

    private void write(String path, String text) throws Exception {
        File file = new File(dataFolder, path);
        // mkdirs is needed because nested folders such as Shop/categories do not exist yet in the
        // fresh temporary data folder.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static int count(Player player, Material material) {
        Inventory inventory = player.getInventory();
        int n = 0;
        for (ItemStack item : inventory.getContents()) {
            // Empty slots come back as null. Amounts are summed across every stack of the
            // material.
            if (item != null && item.getType() == material) n += item.getAmount();
        }
        return n;
    }

    private static String said(Player player) {
        // Colour codes are stripped so assertions compare plain text. Equality checks therefore
        // expect the player to have received exactly that text.
        return ChatColor.stripColor(String.join("\n", player.getMessages()));
    }
}

/*
 * Runs a sell chest where players drop items freely, and each close of the menu settles a sale.
 * settle calls sellItems, which prices every sellable slot with its category multiplier and pays
 * the total in one call. Only after a successful payout does it clear the sold slots, record them
 * and notify the player. returnItems then hands back whatever is left, as it also does when the
 * payout is refused or settlement throws. Title and size come from Sell/Gui's/Sell.yml, with fixed
 * defaults when that file is absent.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.byebye.donutShop.DonutShop;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

@SuppressWarnings("unused")
public class SellGui extends BaseMenu {

    public SellGui() {
        super(loadTitle(), loadSize());
        // Un-cancels every click so players can move items in and out of this menu.
        setClickHandler(event -> event.setCancelled(false));
    }

    private static String loadTitle() {
        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Sell.yml");
        if (file.exists()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            return ChatUtil.colorize(config.getString("Title", "Place items here to sell"));
        }
        // Used only when Sell.yml is absent; a file without a Title key gives "Place items here to
        // sell" instead.
        return "Sell Items";
    }

    /**
     * Reads the sell menu's size from {@code Sell/Gui's/Sell.yml}, e.g.
     * {@code Size: 54}. The value must be a whole number of chest rows
     * (9-54 and a multiple of 9); anything else falls back to 36.
     */
    private static int loadSize() {
        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Sell.yml");
        if (file.exists()) {
            // Example: Size 30 fails the multiple-of-9 check, is logged and replaced by 36.
            int size = YamlConfiguration.loadConfiguration(file).getInt("Size", 36);
            if (size >= 9 && size <= 54 && size % 9 == 0) {
                return size;
            }
            DonutShop.getInstance().getLogger().warning(
                    "Sell/Gui's/Sell.yml has an invalid Size of " + size
                    + " (must be 9-54 and a multiple of 9). Using 36.");
        }
        return 36;
    }

    /**
     * Whether an item may be sold: enchanted items, damaged items and
     * containers that still hold items are refused and handed back.
     */
    private static boolean isSellable(ItemStack stack) {
        // An item with no meta has no enchantments, damage or contents that could refuse it.
        if (!stack.hasItemMeta()) return true;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return true;

        if (meta.hasEnchants()) {
            return false;
        }
        if (meta instanceof Damageable damageable
                && damageable.hasDamage()) {
            return false;
        }
        if (meta instanceof BlockStateMeta blockMeta
                && blockMeta.hasBlockState()
                && blockMeta.getBlockState() instanceof Container container) {
            // Any non-air stack inside, for example a shulker box holding a single item, makes the
            // whole container unsellable.
            for (ItemStack inner : container.getInventory().getContents()) {
                if (inner != null && inner.getType() != Material.AIR) return false;
            }
        }
        return true;
    }

    @Override
    public void onClose(InventoryCloseEvent event) {
        // The sale is settled when the menu closes, so items placed in it are priced only once the
        // player leaves.
        settle((Player) event.getPlayer());
    }

    /**
     * Sells what can be sold and returns the rest. If the settlement fails,
     * every item still in the menu is returned to the player.
     */
    public void settle(Player player) {
        try {
            sellItems(player);
        } catch (Exception exception) {
            DonutShop.getInstance().getLogger().severe(
                    "Sell settlement failed for " + player.getName()
                    + "; returning their items. " + exception);
            returnItems(player);
        }
    }

    /**
     * Prices every sellable item first, then pays the total. Only after a
     * successful payout are the sold items removed, recorded and announced;
     * everything left is then returned.
     */
    private void sellItems(Player player) {
        SellMultiplierManager priceManager = DonutShop.getInstance().getPriceManager();
        List<SoldItem> sold = new ArrayList<>();
        // Caches one multiplier per category, so the progress lookup inside applyMultiplier runs
        // once per category rather than once per stack.
        Map<String, Double> multipliers = new HashMap<>();

        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;

            SellMultiplierManager.PriceEntry entry = priceManager.getPriceEntry(item.getType());
            // Unpriced or refused items stay in the menu and are returned below.
            if (entry == null || !isSellable(item)) continue;

            double multiplier = multipliers.computeIfAbsent(entry.getCategory(),
                    category -> priceManager.applyMultiplier(player.getUniqueId(), category,
                            entry.getMultiplier()));

            // The clone keeps the stack's type and amount after its slot is cleared. Example:
            // price 2.0, 64 items and multiplier 1.2 give a value of 153.6.
            sold.add(new SoldItem(i, item.clone(), entry.getCategory(),
                    entry.getPricePerUnit() * item.getAmount() * multiplier));
        }

        double total = 0.0;
        for (SoldItem entry : sold) total += entry.value;

        // With nothing sellable the total is 0, addBalance is never called, and everything is
        // simply returned below.
        boolean paid = total > 0.0
                && DonutShop.getInstance().getShopManager().addBalance(player, total, false);

        if (total > 0.0 && !paid) {
            // The payout was refused: keep nothing and hand everything back.
            DonutShop.getInstance().getLogger().warning("Payout of " + total + " to "
                    + player.getName() + " was refused; returning their items.");
            returnItems(player);
            return;
        }

        if (paid) {
            // Sold slots are emptied before returnItems runs so they are not handed back as well.
            for (SoldItem entry : sold) inventory.setItem(entry.slot, null);

            recordSales(player, sold);
            sendSoldMessage(player, total);
        }
        returnItems(player);
    }

    private void recordSales(Player player, List<SoldItem> sold) {
        // Linked maps keep the order in which materials and categories were first seen for the
        // database writes.
        Map<Material, Integer> amounts = new LinkedHashMap<>();
        Map<Material, Double> values = new LinkedHashMap<>();
        Map<String, Double> byCategory = new LinkedHashMap<>();

        for (SoldItem entry : sold) {
            Material material = entry.item.getType();
            amounts.merge(material, entry.item.getAmount(), Integer::sum);
            values.merge(material, entry.value, Double::sum);
            // Category totals feed addMultiplierProgress, which applyMultiplier reads on later
            // sales to raise the player's level.
            byCategory.merge(entry.category, entry.value, Double::sum);
        }

        for (Map.Entry<Material, Integer> entry : amounts.entrySet()) {
            DonutShop.getInstance().getSellDatabase().recordSell(
                    player.getUniqueId(), entry.getKey().name(), entry.getValue(),
                    values.get(entry.getKey()));
        }
        for (Map.Entry<String, Double> entry : byCategory.entrySet()) {
            DonutShop.getInstance().getSellDatabase().addMultiplierProgress(
                    player.getUniqueId(), entry.getKey(), entry.getValue());
        }
    }

    private void sendSoldMessage(Player player, double total) {
        String template = DonutShop.getInstance().getConfigManager().getSellConfig()
                .getString("messages.sold-total", "&a+$%amount%");
        String message = ChatUtil.colorize(
                template.replace("%amount%", ChatUtil.formatNumber(total)));
        player.sendMessage(message);

        // The action bar is extra; any failure sending it is ignored so that the sound still
        // plays.
        try {
            String text = ChatUtil.colorize("&2+$" + ChatUtil.formatNumber(total));
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(text));
        } catch (Exception ignored) {}

        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
    }

    /**
     * Gives every item still in the menu back to the player, dropping what
     * does not fit into their inventory.
     */
    private void returnItems(Player player) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;

            // Clearing the slot before giving the item keeps a later settle from handing the same
            // stack back twice.
            inventory.setItem(i, null);
            giveItem(player, item);
        }
    }

    private void giveItem(Player player, ItemStack item) {
        // Strips the worth lore before the item goes back to the player.
        ItemWorthLore.removeWorthLore(item);

        // addItem returns the stacks that did not fit, and these are dropped at the player's
        // location.
        for (ItemStack over : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItem(player.getLocation(), over);
        }
    }

    /**
     * Snapshot of one priced stack: its slot in the menu, a copy of the stack, its category and
     * its sale value.
     */
    static final class SoldItem {
        final int slot;
        final ItemStack item;
        final String category;
        final double value;

        SoldItem(int slot, ItemStack item, String category, double value) {
            this.slot = slot;
            this.item = item;
            this.category = category;
            this.value = value;
        }
    }
}

package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu whose slots hold buttons. Clicks are cancelled unless a menu sets its own click handler.
 */
public abstract class BaseMenu implements InventoryHolder {

    protected final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> actions = new HashMap<>();
    private Consumer<InventoryClickEvent> clickHandler = event -> event.setCancelled(true);

    public BaseMenu(String title, int size) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    /** Puts an item in a slot; the action, if any, runs when the slot is clicked. */
    public void setButton(int slot, ItemStack item, Consumer<InventoryClickEvent> action) {
        inventory.setItem(slot, item);
        if (action != null) {
            actions.put(slot, action);
        } else {
            actions.remove(slot);
        }
    }

    public void setClickHandler(Consumer<InventoryClickEvent> clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    public void onClose(InventoryCloseEvent event) {
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Hands each click and close in a menu to that menu. */
    public static class MenuListener implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (!(event.getInventory().getHolder() instanceof BaseMenu menu)) return;
            menu.clickHandler.accept(event);
            Consumer<InventoryClickEvent> action = menu.actions.get(event.getRawSlot());
            if (action != null) {
                action.accept(event);
            }
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            if (event.getInventory().getHolder() instanceof BaseMenu menu) {
                menu.onClose(event);
            }
        }
    }
}

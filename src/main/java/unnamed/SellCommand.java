/*
 * Handles the sell command by running three checks in order (licence lock, sell module toggle,
 * player-only) and, only when all pass, opening a WorthGui for the player at page 1, NAME sort
 * mode and the "ALL" argument.
 */
package unnamed;

import net.byebye.donutShop.DonutShop;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SellCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (DonutShop.getInstance().getLicenseManager().notifyIfLocked(sender)) {
            return true;
        }

        // A missing config key counts as enabled, and every early exit returns true so Bukkit
        // never prints the command's usage text.
        if (!DonutShop.getInstance().getConfig().getBoolean("Modules.sell.enabled", true)) {
            sender.sendMessage(ChatUtil.colorize(DonutShop.getInstance().getConfig().getString("Messages.module-disabled", "&cEste módulo está desativado no momento.")));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }
        new WorthGui(player, 1, WorthGui.SortMode.NAME, "ALL").open(player);
        return true;
    }
}

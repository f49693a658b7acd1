/*
 * Routes every balance query and change either to the shard database or to Vault's Economy, which
 * is looked up again from Bukkit's services manager on each call. Shard amounts are cut to int
 * before they reach the database, and with no economy registered, money reads give 0 and money
 * changes give false.
 */
package unnamed;

import net.byebye.donutShop.DonutShop;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Balances in both currencies: {@code shards = true} uses the shard database, {@code false} the
 * server's money through Vault. Every change reports whether it succeeded.
 */
public class ShopManager {

    public int getBalance(OfflinePlayer player, boolean shards) {
        if (shards) {
            return DonutShop.getInstance().getShardDatabase().getBalance(player.getUniqueId());
        }
        Economy economy = economy();
        // The money balance is truncated to an int, so 12.99 reads as 12.
        return economy == null ? 0 : (int) economy.getBalance(player);
    }

    public boolean hasBalance(OfflinePlayer player, double amount, boolean shards) {
        if (shards) {
            return getBalance(player, true) >= amount;
        }
        Economy economy = economy();
        return economy != null && economy.has(player, amount);
    }

    public boolean addBalance(OfflinePlayer player, double amount, boolean shards) {
        if (shards) {
            // The cast drops the fraction, so adding 2.9 shards adds 2.
            return DonutShop.getInstance().getShardDatabase().addBalance(player.getUniqueId(), (int) amount);
        }
        Economy economy = economy();
        return economy != null && economy.depositPlayer(player, amount).transactionSuccess();
    }

    public boolean removeBalance(OfflinePlayer player, double amount, boolean shards) {
        if (shards) {
            return DonutShop.getInstance().getShardDatabase().removeBalance(player.getUniqueId(), (int) amount);
        }
        Economy economy = economy();
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public boolean setBalance(OfflinePlayer player, int amount, boolean shards) {
        if (shards) {
            return DonutShop.getInstance().getShardDatabase().setBalance(player.getUniqueId(), amount);
        }
        Economy economy = economy();
        if (economy == null) return false;
        // Vault's Economy has no set call, so the difference is deposited or withdrawn instead: at
        // 100, setting 30 withdraws 70 and setting 150 deposits 50.
        double current = economy.getBalance(player);
        return (amount >= current ? economy.depositPlayer(player, amount - current)
                : economy.withdrawPlayer(player, current - amount)).transactionSuccess();
    }

    /** The server's economy, or null when no economy plug-in is registered. */
    private static Economy economy() {
        return Bukkit.getServicesManager().load(Economy.class);
    }
}

/*
 * Boots the plugin. On enable it writes any missing default files into the data folder, checks the
 * licence, builds the config, database and manager objects, registers the shared menu listener and
 * binds eight commands to executors. On disable it closes both databases. Other classes reach
 * these objects through getInstance() and the getters, so the fields only hold values once
 * onEnable has run. The copy step runs first, so every default file is on disk before any manager
 * is built.
 */
package net.byebye.donutShop;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import unnamed.AfkManager;
import unnamed.BaseMenu;
import unnamed.LicenseManager;
import unnamed.LinkCommand;
import unnamed.SellCommand;
import unnamed.SellDatabase;
import unnamed.SellMenuCommand;
import unnamed.SellMultiplierManager;
import unnamed.SellReportCommand;
import unnamed.SetPriceCommand;
import unnamed.ShardCommand;
import unnamed.ShardDatabase;
import unnamed.ShopCommand;
import unnamed.ShopConfigManager;
import unnamed.ShopManager;
import unnamed.WorthCommand;

public final class DonutShop extends JavaPlugin {

    /**
     * Set on the first line of onEnable and null before that. ShopMenu and MultiCategoryShop reach
     * the managers through it.
     */
    private static DonutShop instance;

    /** Default files written into the data folder when they are missing. */
    private static final List<String> DEFAULT_FILES = List.of(
            "Sell/Gui's/Worth.yml", "Sell/Gui's/SellHistory.yml",
            "Sell/Gui's/Multiplier/ores.yml", "Sell/Gui's/Multiplier/farming.yml", "Sell/Gui's/Multiplier/mobs.yml",
            "Shop/categories/main.yml",
            "Shards/config.yml", "Shards/messages.yml", "Shards/shop.yml", "Shards/Gui/Leaderboard.yml");

    private LicenseManager licenseManager;
    private ShopConfigManager configManager;
    private SellMultiplierManager priceManager;
    private SellDatabase sellDatabase;
    private ShardDatabase shardDatabase;
    private ShopManager shopManager;
    private AfkManager afkManager;

    public static DonutShop getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;

        // Writes config.yml only when it is absent.
        saveDefaultConfig();
        // The exists check skips saveResource for any file already present, so a file a server
        // owner has edited is never replaced.
        for (String path : DEFAULT_FILES) {
            if (!new File(getDataFolder(), path).exists()) {
                saveResource(path, false);
            }
        }

        // The licence is checked once the files are in place and before the managers are built.
        // With the shipped config, the tests read REJECTED straight after enable.
        licenseManager = new LicenseManager();
        licenseManager.checkLicense(true);

        configManager = new ShopConfigManager(this);
        sellDatabase = new SellDatabase(this);
        shardDatabase = new ShardDatabase(this);
        priceManager = new SellMultiplierManager(this);
        // ShopManager is the only manager built without the plugin passed in.
        shopManager = new ShopManager();
        afkManager = new AfkManager(this);

        // One listener routes clicks and closes for every BaseMenu subclass, so no menu registers
        // a listener of its own.
        Bukkit.getPluginManager().registerEvents(new BaseMenu.MenuListener(), this);

        // getCommand returns null for a name that plugin.yml does not declare, and this line would
        // then throw. Each of the eight names must be declared there.
        getCommand("sell").setExecutor(new WorthCommand());
        getCommand("worth").setExecutor(new SellCommand());
        getCommand("sellmenu").setExecutor(new SellMenuCommand());
        getCommand("sellhistory").setExecutor(new SellReportCommand());
        getCommand("sellprice").setExecutor(new SetPriceCommand());
        getCommand("shop").setExecutor(new ShopCommand());
        getCommand("shard").setExecutor(new ShardCommand());
        getCommand("link").setExecutor(new LinkCommand());
    }

    @Override
    public void onDisable() {
        // The null checks cover an enable that stopped before the databases were built, so
        // disabling does not throw.
        if (sellDatabase != null) {
            sellDatabase.close();
        }
        if (shardDatabase != null) {
            shardDatabase.close();
        }
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    public ShopConfigManager getConfigManager() {
        return configManager;
    }

    public SellMultiplierManager getPriceManager() {
        return priceManager;
    }

    public SellDatabase getSellDatabase() {
        return sellDatabase;
    }

    public ShardDatabase getShardDatabase() {
        return shardDatabase;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public AfkManager getAfkManager() {
        return afkManager;
    }
}

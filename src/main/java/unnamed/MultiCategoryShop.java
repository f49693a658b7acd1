package unnamed;

import net.byebye.donutShop.DonutShop;

/** The shard shop's category menu, read from the shard shop config (Shards/shop.yml). */
public class MultiCategoryShop extends ShopMenu {

    public MultiCategoryShop() {
        super(DonutShop.getInstance().getConfigManager().getShardShopConfig());
    }
}

// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BlockStateMeta): only what DonutShop calls.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta {
    boolean hasBlockState();
    BlockState getBlockState();
    void setBlockState(BlockState blockState);
}

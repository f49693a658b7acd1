// Stand-in for the Bukkit API (org.bukkit.block.BlockState): the state a block item carries.
package org.bukkit.block;

public class BlockState {
}

// Stand-in for Minecraft's Blocks (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.level.block;

/**
 * Each block names one tool kind as a string, where Minecraft lists blocks in mineable block tags
 * such as mineable/pickaxe.
 */
public final class Blocks {
    public static final Block AIR = new Block(null);
    public static final Block STONE = new Block("pickaxe");
    public static final Block COBBLESTONE = new Block("pickaxe");
    public static final Block IRON_ORE = new Block("pickaxe");
    public static final Block OAK_LOG = new Block("axe");
    public static final Block STRIPPED_OAK_LOG = new Block("axe");
    public static final Block OAK_WOOD = new Block("axe");
    public static final Block STRIPPED_OAK_WOOD = new Block("axe");
    public static final Block OAK_PLANKS = new Block("axe");
    public static final Block DIRT = new Block("shovel");
    public static final Block GRASS_BLOCK = new Block("shovel");
    public static final Block COARSE_DIRT = new Block("shovel");
    public static final Block ROOTED_DIRT = new Block("shovel");
    public static final Block PODZOL = new Block("shovel");
    public static final Block MYCELIUM = new Block("shovel");
    public static final Block DIRT_PATH = new Block("shovel");
    public static final Block FARMLAND = new Block("shovel");
    public static final Block SAND = new Block("shovel");
    public static final Block GRAVEL = new Block("shovel");
    public static final Block HAY_BLOCK = new Block("hoe");
    public static final Block NETHER_WART_BLOCK = new Block("hoe");
    public static final CropBlock WHEAT = new CropBlock(7);
    public static final CropBlock CARROTS = new CropBlock(7);
    public static final CropBlock POTATOES = new CropBlock(7);
    public static final CropBlock BEETROOTS = new CropBlock(3);

    private Blocks() {
    }
}

/*
 * Turns per-stack rarity and utility perk tiers into tool effects: faster mining, area breaking
 * for pickaxes, axes and shovels while sneaking, bonus drops and replanting for hoes, area
 * stripping, pathing and tilling on a sneaking right-click, and a chance to undo durability loss
 * or save a tool that is about to break. The break handler and the tick handler share two pieces
 * of state: a map of the last damage seen per stack, and a list of crop harvests that onBlockBreak
 * fills and player ticks drain one game tick later. Extra breaks made through the player's game
 * mode set a thread-local flag, so onBlockBreak ignores the nested break events those breaks fire.
 */
package com.torrovex.handler;

import com.torrovex.config.RarityConfig;
import com.torrovex.rarity.ItemRarityTier;
import com.torrovex.rarity.RarityManager;
import com.torrovex.utility.UtilityPerkManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerDestroyItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ToolBonusHandler {
    /**
     * Set only while breakConnected or harvestNearbyCrops run. destroyBlock fires BreakEvent again
     * on the same thread, and this flag makes onBlockBreak return so extra breaks never start
     * further area breaks. Both methods clear it in a finally block, so an exception cannot leave
     * it set.
     */
    private static final ThreadLocal<Boolean> BREAKING_EXTRA = ThreadLocal.withInitial(() -> false);
    /**
     * Weak keys let an entry go once its stack is no longer referenced anywhere else. The
     * synchronized wrapper guards the single map that every player's tick writes to.
     */
    private final Map<ItemStack, Integer> previousDamage = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Harvests queued at break time and finished on a later player tick of the same level.
     */
    private final List<PendingCropHarvest> pendingCropHarvests = Collections.synchronizedList(new ArrayList<>());

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // The mining bonus needs both the mod and attribute modifiers switched on.
        if (!RarityConfig.ENABLED.get() || !RarityConfig.APPLY_ATTRIBUTE_MODIFIERS.get()) return;
        ItemStack stack = event.getEntity().getMainHandItem();
        if (stack.isEmpty() || !RarityConfig.isUtilityTool(stack)) return;

        ItemRarityTier rarity = RarityManager.getRarityForDisplay(stack);
        // A missing rarity is treated the same as COMMON, and neither gets a bonus.
        if (rarity == null || rarity == ItemRarityTier.COMMON) return;

        RarityConfig.ItemAttributeConfig attrs = RarityManager.getCustomAttributes(stack);
        double multiplier = RarityManager.getAttributeMultiplier(rarity);
        // Example: miningSpeedBonus 0.2 with multiplier 1.5 gives 0.3, and a break efficiency
        // bonus of 0.1 raises it to 0.4, so the speed becomes the incoming speed × 1.4.
        double bonus = attrs.miningSpeedBonus * multiplier;

        RarityConfig.UtilityToolKind kind = RarityConfig.getUtilityToolKind(stack);
        if (kind == RarityConfig.UtilityToolKind.PICKAXE || kind == RarityConfig.UtilityToolKind.AXE || kind == RarityConfig.UtilityToolKind.SHOVEL) {
            int tier = UtilityPerkManager.getPerkTier(stack, UtilityPerkManager.BREAK_EFFICIENCY);
            if (tier > 0) bonus += UtilityPerkManager.getBreakEfficiencyBonus(tier);
        }

        // Scales the speed that earlier handlers already set, not the base speed. A bonus of zero
        // or less leaves the speed untouched.
        if (bonus > 0) event.setNewSpeed((float) (event.getNewSpeed() * (1.0 + bonus)));
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // The flag check drops the break events fired by this handler's own extra breaks. Only
        // server players are handled.
        if (!RarityConfig.ENABLED.get() || Boolean.TRUE.equals(BREAKING_EXTRA.get()) || !(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemStack tool = player.getMainHandItem();
        if (tool.isEmpty() || !RarityConfig.isUtilityTool(tool)) return;

        BlockState state = event.getState();
        BlockPos origin = event.getPos();
        if (!(player.level() instanceof ServerLevel level)) return;

        RarityConfig.UtilityToolKind kind = RarityConfig.getUtilityToolKind(tool);
        if (kind == RarityConfig.UtilityToolKind.PICKAXE) {
            // Returns before any roll when connected perks are turned off for this tool.
            if (RarityConfig.areConnectedToolPerksDisabled(tool)) return;
            int tier = UtilityPerkManager.getPerkTier(tool, UtilityPerkManager.ORE_VEIN);
            // Area breaking needs all three: sneaking, a random roll against the tier's trigger
            // chance, and a tool that is effective on the broken block. Each extra block must be
            // the same block, and the tool must also be effective on it.
            if (player.isShiftKeyDown() && shouldTriggerArea(tier) && isEffectiveTool(tool, state)) {
                breakConnected(level, player, origin, UtilityPerkManager.getAreaExtraBlocks(tier),
                        candidate -> candidate.is(state.getBlock()) && isEffectiveTool(tool, candidate));
            }
        } else if (kind == RarityConfig.UtilityToolKind.AXE) {
            if (RarityConfig.areConnectedToolPerksDisabled(tool)) return;
            int tier = UtilityPerkManager.getPerkTier(tool, UtilityPerkManager.TIMBER);
            if (player.isShiftKeyDown() && shouldTriggerArea(tier) && isEffectiveTool(tool, state)) {
                breakConnected(level, player, origin, UtilityPerkManager.getAreaExtraBlocks(tier),
                        candidate -> candidate.is(state.getBlock()) && isEffectiveTool(tool, candidate));
            }
        } else if (kind == RarityConfig.UtilityToolKind.SHOVEL) {
            if (RarityConfig.areConnectedToolPerksDisabled(tool)) return;
            int tier = UtilityPerkManager.getPerkTier(tool, UtilityPerkManager.EXCAVATION);
            if (player.isShiftKeyDown() && shouldTriggerArea(tier) && isEffectiveTool(tool, state)) {
                breakConnected(level, player, origin, UtilityPerkManager.getAreaExtraBlocks(tier),
                        candidate -> candidate.is(state.getBlock()) && isEffectiveTool(tool, candidate));
            }
        } else if (kind == RarityConfig.UtilityToolKind.HOE) {
            int replantTier = UtilityPerkManager.getPerkTier(tool, UtilityPerkManager.HARVEST_REPLANT);
            int yieldTier = UtilityPerkManager.getPerkTier(tool, UtilityPerkManager.BOUNTIFUL_HARVEST);
            // Only fully grown crops count. The bonus and replant for the broken block itself are
            // deferred, because the crop is still in place while this event runs.
            if ((replantTier > 0 || yieldTier > 0) && isMatureCrop(state)) {
                CropBlock crop = (CropBlock) state.getBlock();
                // The position is stored beyond this call, so an immutable copy is queued.
                finishCropHarvest(level, origin.immutable(), crop, replantTier > 0, yieldTier);
                // Neighbour harvesting needs the replant perk and sneaking. The yield perk alone
                // only affects the broken block.
                if (replantTier > 0 && player.isShiftKeyDown()) {
                    harvestNearbyCrops(level, player, origin, crop, UtilityPerkManager.getUtilityExtraBlocks(replantTier), yieldTier);
                }
            }
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!RarityConfig.ENABLED.get()) return;
        Player player = event.getEntity();
        Level rawLevel = event.getLevel();
        if (rawLevel.isClientSide() || !(rawLevel instanceof ServerLevel level)) return;
        ItemStack tool = event.getItemStack();
        // Every area transform needs sneaking and a held item.
        if (tool.isEmpty() || !player.isShiftKeyDown()) return;

        BlockPos origin = event.getPos();
        RarityConfig.UtilityToolKind kind = RarityConfig.getUtilityToolKind(tool);
        if (kind == RarityConfig.UtilityToolKind.AXE) {
            int tier = UtilityPerkManager.getPerkTier(tool, UtilityPerkManager.CLEAN_STRIP);
            // The clicked block itself must be strippable, but transformNearby skips the origin,
            // so only its neighbours are changed here.
            if (tier > 0 && AxeItem.getAxeStrippingState(level.getBlockState(origin)) != null) {
                int changed = transformNearby(level, player, tool, event.getHand(), origin,
                        UtilityPerkManager.getUtilityExtraBlocks(tier), pos -> stripState(level, pos));
                // The success result is set only when at least one neighbouring block changed.
                if (changed > 0) event.setCancellationResult(InteractionResult.SUCCESS);
            }
        } else if (kind == RarityConfig.UtilityToolKind.SHOVEL) {
            int tier = UtilityPerkManager.getPerkTier(tool, UtilityPerkManager.PATHMAKER);
            if (tier > 0 && pathState(level, origin) != null) {
                int changed = transformNearby(level, player, tool, event.getHand(), origin,
                        UtilityPerkManager.getUtilityExtraBlocks(tier), pos -> pathState(level, pos));
                if (changed > 0) event.setCancellationResult(InteractionResult.SUCCESS);
            }
        } else if (kind == RarityConfig.UtilityToolKind.HOE) {
            int tier = UtilityPerkManager.getPerkTier(tool, UtilityPerkManager.CULTIVATOR);
            if (tier > 0 && tillState(level, origin) != null) {
                int changed = transformNearby(level, player, tool, event.getHand(), origin,
                        UtilityPerkManager.getUtilityExtraBlocks(tier), pos -> tillState(level, pos));
                if (changed > 0) event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Both hands are checked every tick, so damage gained from any source is caught on the
        // next tick.
        processDurabilityGuard(player.getMainHandItem());
        processDurabilityGuard(player.getOffhandItem());
        // Runs once per player per tick. With several players in one level, the queue is scanned
        // several times a tick, and entries for other levels are skipped.
        processPendingCropHarvests((ServerLevel) player.level());
    }

    @SubscribeEvent
    public void onItemDestroyed(PlayerDestroyItemEvent event) {
        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        ItemStack original = event.getOriginal();
        if (player.level().isClientSide() || hand == null || original.isEmpty()) return;

        double chance = getDurabilityGuardPreventionChance(original);
        // Example: with chance 0.25, a roll below 0.25 saves the tool and any other roll lets it
        // break.
        if (chance <= 0 || ThreadLocalRandom.current().nextDouble() >= chance) return;

        ItemStack restored = original.copy();
        restored.setCount(1);
        // The copy comes back with one durability point left, so max damage 250 gives damage 249.
        // Seeding previousDamage keeps the next tick from treating this as new damage.
        restored.setDamageValue(Math.max(0, restored.getMaxDamage() - 1));
        player.setItemInHand(hand, restored);
        previousDamage.put(restored, restored.getDamageValue());
    }

    /**
     * Each point of damage gained since the last tick is undone on its own roll against the perk
     * chance. Example: old damage 10, current 13, chance 0.5 gives three rolls, and two successes
     * set the damage to 11.
     */
    private void processDurabilityGuard(ItemStack stack) {
        if (stack.isEmpty() || !stack.isDamageableItem()) return;
        int currentDamage = stack.getDamageValue();
        // put returns the old value. A stack seen for the first time has none, so it is only
        // recorded, and a drop in damage (such as a repair) is also only recorded.
        Integer oldDamage = previousDamage.put(stack, currentDamage);
        if (oldDamage == null || currentDamage <= oldDamage) return;

        double chance = getDurabilityGuardPreventionChance(stack);
        if (chance <= 0) return;

        int restored = 0;
        for (int i = oldDamage; i < currentDamage; i++) {
            if (ThreadLocalRandom.current().nextDouble() < chance) restored++;
        }
        if (restored > 0) stack.setDamageValue(Math.max(0, currentDamage - restored));
        // Stores the damage after restoring, so restored points are not counted as new damage next
        // tick.
        previousDamage.put(stack, stack.getDamageValue());
    }

    private double getDurabilityGuardPreventionChance(ItemStack stack) {
        // Blacklisted tools get no guard, both on the tick path and when the item is destroyed.
        if (RarityConfig.isToolCompatibilityBlacklisted(stack)) return 0.0;
        int tier = UtilityPerkManager.getPerkTier(stack, UtilityPerkManager.DURABILITY_GUARD);
        return tier > 0 ? UtilityPerkManager.getDurabilityChance(tier) : 0.0;
    }

    private boolean shouldTriggerArea(int tier) {
        // A tier of zero or less never rolls and never triggers.
        return tier > 0 && ThreadLocalRandom.current().nextDouble() < UtilityPerkManager.getAreaTriggerChance(tier);
    }

    /**
     * Breadth-first flood over all 26 neighbours, starting at origin. The origin block is broken
     * by the normal break and is not counted. cap limits the extra blocks that destroyBlock is
     * tried on, whether or not another handler refuses the break.
     */
    private void breakConnected(ServerLevel level, ServerPlayer player, BlockPos origin, int cap, Predicate<BlockState> valid) {
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        // Marking the origin as visited keeps the flood from coming back to it.
        visited.add(origin);
        int broken = 0;

        BREAKING_EXTRA.set(true);
        try {
            // Every loop checks broken < cap, so the walk stops straight after the cap-th
            // destroyBlock call, even in the middle of a neighbour scan.
            while (!queue.isEmpty() && broken < cap) {
                BlockPos current = queue.removeFirst();
                for (int x = -1; x <= 1 && broken < cap; x++) {
                    for (int y = -1; y <= 1 && broken < cap; y++) {
                        for (int z = -1; z <= 1 && broken < cap; z++) {
                            if (x == 0 && y == 0 && z == 0) continue;
                            BlockPos next = current.offset(x, y, z);
                            if (!visited.add(next)) continue;
                            BlockState state = level.getBlockState(next);
                            // A block that fails the predicate is marked visited but not queued,
                            // so the flood spreads only through matching blocks.
                            if (valid.test(state)) {
                                queue.add(next);
                                // The result of destroyBlock is ignored, so a refused position is
                                // still queued and its neighbours are still searched.
                                player.gameMode.destroyBlock(next);
                                broken++;
                            }
                        }
                    }
                }
            }
        } finally {
            BREAKING_EXTRA.set(false);
        }
    }

    /**
     * Scans a 5×3×5 box around the origin (x and z ±2, y ±1), leaving out the origin itself. Only
     * breaks that the game mode accepts count toward the cap, and each of those is replanted at
     * once and rolls for a bonus drop.
     */
    private int harvestNearbyCrops(ServerLevel level, ServerPlayer player, BlockPos origin, CropBlock crop, int cap, int yieldTier) {
        int changed = 0;
        BREAKING_EXTRA.set(true);
        try {
            // betweenClosed reuses one mutable position while it iterates, so a position that is
            // kept or passed on is first copied with immutable().
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -1, -2), origin.offset(2, 1, 2))) {
                if (changed >= cap) return changed;
                if (pos.equals(origin)) continue;
                BlockState state = level.getBlockState(pos);
                if (!isMatureCrop(state) || state.getBlock() != crop) continue;

                BlockPos target = pos.immutable();
                // Replanting and the bonus drop happen only if the break went through. Flag 3
                // updates neighbours and sends the change to clients.
                if (player.gameMode.destroyBlock(target)) {
                    level.setBlock(target, crop.getStateForAge(0), 3);
                    dropBonusCrop(level, target, crop, yieldTier);
                    changed++;
                }
            }
        } finally {
            BREAKING_EXTRA.set(false);
        }
        return changed;
    }

    private void finishCropHarvest(ServerLevel level, BlockPos origin, CropBlock crop, boolean replant, int yieldTier) {
        // Ready one game tick later, when the normal break has already removed the crop.
        pendingCropHarvests.add(new PendingCropHarvest(level, origin, crop, replant, yieldTier, level.getGameTime() + 1));
    }

    private void processPendingCropHarvests(ServerLevel level) {
        // Iterating a synchronizedList needs a manual lock on the list itself.
        synchronized (pendingCropHarvests) {
            Iterator<PendingCropHarvest> iterator = pendingCropHarvests.iterator();
            while (iterator.hasNext()) {
                PendingCropHarvest pending = iterator.next();
                // Entries that belong to another level, or are not due yet, stay in the list for a
                // later tick.
                if (pending.level != level || level.getGameTime() < pending.readyAt) continue;
                BlockState current = level.getBlockState(pending.pos);
                // If the same mature crop is still there, the break did not happen, so no bonus is
                // given and the entry is simply dropped. Otherwise the bonus rolls, and the crop
                // is replanted only into air, so anything placed there in the meantime is kept.
                if (current.getBlock() != pending.crop || !pending.crop.isMaxAge(current)) {
                    dropBonusCrop(level, pending.pos, pending.crop, pending.yieldTier);
                    if (pending.replant && current.isAir()) level.setBlock(pending.pos, pending.crop.getStateForAge(0), 3);
                }
                iterator.remove();
            }
        }
    }

    private void dropBonusCrop(ServerLevel level, BlockPos pos, CropBlock crop, int tier) {
        // The yield chance is rolled first, and the tier's amount is used only when the roll
        // succeeds.
        if (tier <= 0 || ThreadLocalRandom.current().nextDouble() >= UtilityPerkManager.getHarvestYieldChance(tier)) return;
        ItemStack bonus = getCropProduce(crop, UtilityPerkManager.getHarvestYieldAmount(tier));
        if (!bonus.isEmpty()) Block.popResource(level, pos, bonus);
    }

    private ItemStack getCropProduce(CropBlock crop, int amount) {
        if (crop == Blocks.WHEAT) return new ItemStack(Items.WHEAT, amount);
        if (crop == Blocks.CARROTS) return new ItemStack(Items.CARROT, amount);
        if (crop == Blocks.POTATOES) return new ItemStack(Items.POTATO, amount);
        if (crop == Blocks.BEETROOTS) return new ItemStack(Items.BEETROOT, amount);
        // Crops not listed here give no bonus.
        return ItemStack.EMPTY;
    }

    private int transformNearby(ServerLevel level, Player player, ItemStack tool, InteractionHand hand, BlockPos origin, int cap, TransformProvider provider) {
        int changed = 0;
        // Covers the 3×3×3 box, which is the 26 neighbours of the origin. The provider gets an
        // immutable copy of each position.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-1, -1, -1), origin.offset(1, 1, 1))) {
            if (changed >= cap) break;
            if (pos.equals(origin)) continue;
            BlockState replacement = provider.get(pos.immutable());
            if (replacement == null) continue;
            // Flag 11 adds an immediate client redraw (8) to the usual neighbour update and client
            // sync (3).
            level.setBlock(pos, replacement, 11);
            // Each changed block costs one point of durability on the held tool.
            tool.hurtAndBreak(1, player, hand);
            changed++;
        }
        return changed;
    }

    private BlockState pathState(ServerLevel level, BlockPos pos) {
        // Both path and till need air directly above the block.
        if (!level.getBlockState(pos.above()).isAir()) return null;
        Block block = level.getBlockState(pos).getBlock();
        if (block != Blocks.GRASS_BLOCK && block != Blocks.DIRT && block != Blocks.COARSE_DIRT && block != Blocks.PODZOL && block != Blocks.MYCELIUM) return null;
        return Blocks.DIRT_PATH.defaultBlockState();
    }

    private BlockState tillState(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos.above()).isAir()) return null;
        Block block = level.getBlockState(pos).getBlock();
        // Grass, dirt and path become farmland, while coarse and rooted dirt only become plain
        // dirt.
        if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT || block == Blocks.DIRT_PATH) return Blocks.FARMLAND.defaultBlockState();
        if (block == Blocks.COARSE_DIRT || block == Blocks.ROOTED_DIRT) return Blocks.DIRT.defaultBlockState();
        return null;
    }

    private BlockState stripState(ServerLevel level, BlockPos pos) {
        return AxeItem.getAxeStrippingState(level.getBlockState(pos));
    }

    private boolean isEffectiveTool(ItemStack tool, BlockState state) {
        // A destroy speed above 1.0 means the tool speeds up breaking this block, compared with
        // the base speed of 1.0.
        return tool.getDestroySpeed(state) > 1.0F;
    }

    private boolean isMatureCrop(BlockState state) {
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    /**
     * A null result means the position is left unchanged.
     */
    private interface TransformProvider {
        BlockState get(BlockPos pos);
    }

    /**
     * An immutable record of one deferred harvest, matched against the ticking level and its game
     * time.
     */
    private static final class PendingCropHarvest {
        final ServerLevel level;
        final BlockPos pos;
        final CropBlock crop;
        final boolean replant;
        final int yieldTier;
        final long readyAt;

        PendingCropHarvest(ServerLevel level, BlockPos pos, CropBlock crop, boolean replant, int yieldTier, long readyAt) {
            this.level = level;
            this.pos = pos;
            this.crop = crop;
            this.replant = replant;
            this.yieldTier = yieldTier;
            this.readyAt = readyAt;
        }
    }
}

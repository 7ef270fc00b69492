// Stand-in for Minecraft's net.minecraft.world.level.Level: a flat world (solid below y=64, air above, changes kept in a map), ray clips, entity queries, sounds and explosions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Log;

/**
 * A client subclass (a view onto the server level) calls {@code Level(true)} and implements
 * {@link #getAllEntities()} and {@link #players()}; it may override getBlockState and getGameTime to read
 * the server level.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int SURFACE_Y = 64;

    public final boolean isClientSide;
    /**
     * Every world starts from the same seed and each entity's source is drawn from it, so a run of
     * the host is repeatable.
     */
    public static final long SEED = 1L;
    public final RandomSource random = RandomSource.create(SEED);
    protected long gameTime;
    private final Map<Long, BlockState> changedBlocks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private DamageSources damageSources;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    // ---- entities ----

    public abstract Iterable<Entity> getAllEntities();

    public abstract List<? extends Player> players();

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public boolean addFreshEntity(Entity entity) {
        // This base never adds the entity and returns false, so block drops from destroyBlock
        // vanish unless a subclass overrides it; Minecraft's level adds it and returns true on
        // success.
        return false;
    }

    /** Called by Entity when it is removed. */
    public void onEntityRemoved(Entity entity) {
    }

    // ---- blocks ----

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /** The untouched flat world: bedrock at -64, stone up to 59, dirt 60-62, grass at 63, air from 64 up. */
    private static BlockState natural(int y) {
        if (y >= SURFACE_Y || y < -64) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == -64) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y == SURFACE_Y - 1) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return y >= SURFACE_Y - 4 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    protected BlockState getBlockState(int x, int y, int z) {
        BlockState changed = changedBlocks.get(key(x, y, z));
        return changed != null ? changed : natural(y);
    }

    private boolean putBlock(int x, int y, int z, BlockState state) {
        if (getBlockState(x, y, z) == state) {
            return false;
        }
        if (natural(y) == state) {
            changedBlocks.remove(key(x, y, z));
        } else {
            changedBlocks.put(key(x, y, z), state);
        }
        return true;
    }

    /**
     * The flags are ignored and any height is accepted here: there are no neighbour updates or
     * client sync as in Minecraft, whose setBlock refuses positions outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = putBlock(pos.getX(), pos.getY(), pos.getZ(), state);
        if (changed && !isClientSide) {
            Log.event("block " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + state);
        }
        return changed;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Breaks the block (air is left) and, when asked, drops its item as an ItemEntity. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        // Unlike Minecraft, a client level breaks nothing, the space becomes air rather than any
        // fluid left behind, and the drop is one item of the block rather than its loot.
        if (state.isAir() || isClientSide) {
            return false;
        }
        putBlock(pos.getX(), pos.getY(), pos.getZ(), Blocks.AIR.defaultBlockState());
        Log.event("break " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + state + (breaker != null ? " by " + breaker.getId() : ""));
        Item drop = state.getBlock().getDrop();
        if (dropBlock && drop != null) {
            ItemEntity item = new ItemEntity(this, pos.getX() + 0.5D, pos.getY() + 0.25D, pos.getZ() + 0.5D, new ItemStack(drop));
            item.setPickUpDelay(10);
            addFreshEntity(item);
        }
        return true;
    }

    /** The boxes of the solid blocks that touch the given box. */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> boxes = new ArrayList<>();
        int minX = (int) Math.floor(box.minX - 1.0E-7D);
        int maxX = (int) Math.floor(box.maxX + 1.0E-7D);
        int minY = (int) Math.floor(box.minY - 1.0E-7D);
        int maxY = (int) Math.floor(box.maxY + 1.0E-7D);
        int minZ = (int) Math.floor(box.minZ - 1.0E-7D);
        int maxZ = (int) Math.floor(box.maxZ + 1.0E-7D);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Every solid block counts as a full cube here; Minecraft uses each block's
                    // own collision shape.
                    if (getBlockState(x, y, z).isSolid()) {
                        boxes.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
                    }
                }
            }
        }
        return boxes;
    }

    /** True when no solid block overlaps the box. */
    public boolean noCollision(AABB box) {
        for (AABB solid : getBlockCollisions(box)) {
            if (solid.intersects(box)) {
                return false;
            }
        }
        return true;
    }

    /** Walks the ray block by block and returns the first solid block face it enters, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        if (getBlockState(x, y, z).isSolid()) {
            return new BlockHitResult(from, nearest(-dx, -dy, -dz), new BlockPos(x, y, z), true);
        }
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ;
        while (true) {
            double t;
            Direction face;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0D) {
                break;
            }
            if (getBlockState(x, y, z).isSolid()) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, new BlockPos(x, y, z), false);
            }
        }
        return BlockHitResult.miss(to, nearest(dx, dy, dz), BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        double az = Math.abs(dz);
        if (ax >= ay && ax >= az) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return dy >= 0 ? Direction.UP : Direction.DOWN;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // ---- world state ----

    public long getGameTime() {
        return gameTime;
    }

    @Nullable
    public MinecraftServer getServer() {
        // Always null in this base; a Minecraft server level returns its server.
        return null;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    // ---- sounds and explosions ----

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Nobody hears the sound here: it is only logged on the server side and except is ignored,
        // where Minecraft sends it to nearby players other than except.
        if (!isClientSide) {
            Log.event("sound " + sound.getLocation() + " at " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " " + source.name().toLowerCase(Locale.ROOT)
                    + " vol " + fmt(volume) + " pitch " + fmt(pitch));
        }
    }

    /**
     * Hurts the living entities within twice the radius, the more the nearer the centre (eight times the radius there,
     * nothing at the edge), and pushes them away; unless NONE, breaks the blocks within the radius that are not
     * blast-proof (no drops).
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        if (isClientSide) {
            return;
        }
        int broken = 0;
        if (interaction != ExplosionInteraction.NONE) {
            int r = (int) Math.ceil(radius);
            int cx = (int) Math.floor(x);
            int cy = (int) Math.floor(y);
            int cz = (int) Math.floor(z);
            for (int bx = cx - r; bx <= cx + r; bx++) {
                for (int by = cy - r; by <= cy + r; by++) {
                    for (int bz = cz - r; bz <= cz + r; bz++) {
                        double ddx = bx + 0.5D - x;
                        double ddy = by + 0.5D - y;
                        double ddz = bz + 0.5D - z;
                        // Blocks go in a plain sphere with one resistance cutoff and no drops;
                        // Minecraft casts rays that weaken through each block by its resistance,
                        // and may drop items.
                        if (ddx * ddx + ddy * ddy + ddz * ddz > radius * radius) {
                            continue;
                        }
                        BlockState state = getBlockState(bx, by, bz);
                        Block block = state.getBlock();
                        if (!state.isAir() && block.defaultDestroyTime() >= 0.0F && block.getExplosionResistance() < 1200.0F
                                && putBlock(bx, by, bz, Blocks.AIR.defaultBlockState())) {
                            broken++;
                        }
                    }
                }
            }
        }
        Log.event("explosion at " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " power " + fmt(radius) + " " + interaction.name().toLowerCase(Locale.ROOT)
                + (source != null ? " by " + source.getId() : "") + " broke " + broken);
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, 0.7F + random.nextFloat() * 0.2F);
        double reach = radius * 2.0D;
        AABB area = new AABB(x - reach - 1.0D, y - reach - 1.0D, z - reach - 1.0D, x + reach + 1.0D, y + reach + 1.0D, z + reach + 1.0D);
        DamageSource damage = damageSources().explosion(source, source);
        // The entity that set off the blast is not hurt by it (the callers pass the owner as source).
        for (LivingEntity living : getEntitiesOfClass(LivingEntity.class, area, e -> e != source && e.isAlive())) {
            double dist = Math.sqrt(living.distanceToSqr(x, y, z)) / reach;
            if (dist > 1.0D) {
                continue;
            }
            double impact = 1.0D - dist;
            // Damage falls off in a straight line here and ignores cover; in Minecraft it grows
            // with the square of closeness and with how much of the entity the blast can see.
            living.hurt(damage, (float) (impact * radius * 8.0D));
            Vec3 away = new Vec3(living.getX() - x, living.getEyeY() - y, living.getZ() - z);
            if (away.lengthSqr() > 1.0E-8D) {
                living.setDeltaMovement(living.getDeltaMovement().add(away.normalize().scale(impact)));
                living.hurtMarked = true;
            }
        }
    }

    public enum ExplosionInteraction {
        NONE,
        MOB,
        TNT
    }

    protected static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}

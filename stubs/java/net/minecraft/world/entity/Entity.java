// Stand-in for Minecraft's net.minecraft.world.entity.Entity: id, UUID, position, rotation, motion with block collision, riding, tags, fire, NBT and capabilities.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import standin.Log;

/**
 * Keeps name, pose, glowing and no-gravity in plain fields, not in synched data as the game does,
 * and seeds its random from the level's random where the game uses an unseeded one.
 */
public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    protected boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public float fallDistance;
    public int tickCount;
    /** Ticks left in which a living entity ignores further hits (set by a hit; the mod clears it to let a fast hit land). */
    public int invulnerableTime;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    protected final RandomSource random;
    protected final SynchedEntityData entityData;
    private final Set<String> tags = new LinkedHashSet<>();
    private final CompoundTag persistentData = new CompoundTag();
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean glowingTag;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean invisible;
    private Pose pose = Pose.STANDING;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.random = RandomSource.create(level.random.nextLong());
        this.dimensions = getDefaultDimensions(Pose.STANDING);
        this.bb = dimensions.makeBoundingBox(0.0D, 0.0D, 0.0D);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        gatherCapabilities();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    // ---- position and rotation ----

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    /** The position between the last tick's and this tick's, for rendering. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        stopRiding();
        moveTo(x, y, z, yRot, xRot);
        this.fallDistance = 0.0F;
        for (Entity passenger : passengers) {
            positionRider(passenger);
        }
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * Clamps pitch to -90..90 after a sign-keeping % 360, so 450 becomes 90; the game's setter
     * stores any finite value, and callers such as turn clamp.
     */
    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F));
        }
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /**
     * Ignores partialTick, as does getViewXRot; the game interpolates from yRotO and xRotO unless
     * the tick fraction is 1.
     */
    public float getViewYRot(float partialTick) {
        return yRot;
    }

    public float getViewXRot(float partialTick) {
        return xRot;
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = xRot * (Math.PI / 180.0D);
        double yaw = -yRot * (Math.PI / 180.0D);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- size ----

    public EntityDimensions getDefaultDimensions(Pose pose) {
        return type.getDimensions();
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public Pose getPose() {
        return pose;
    }

    /**
     * Only stores the pose; size and box stay those made in the constructor, while the game
     * resizes the entity when its pose changes.
     */
    public void setPose(Pose pose) {
        this.pose = pose;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        this.deltaMovement = deltaMovement.add(x, y, z);
        this.hasImpulse = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** Moves by the given amount, stopped by solid blocks axis by axis; lands, counts and ends falls. */
    public void move(MoverType moverType, Vec3 delta) {
        // moverType is ignored; there is no stepping up, cobweb slowing or slime bounce, and only
        // the boxes from level.getBlockCollisions block the move, not entity shapes or the world
        // border as in the game.
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        AABB box = getBoundingBox();
        List<AABB> solids = level.getBlockCollisions(box.expandTowards(delta));
        double dy = delta.y;
        for (AABB s : solids) {
            dy = clipY(s, box, dy);
        }
        box = box.move(0.0D, dy, 0.0D);
        // Always clips X before Z; the game clips the larger horizontal component first.
        double dx = delta.x;
        for (AABB s : solids) {
            dx = clipX(s, box, dx);
        }
        box = box.move(dx, 0.0D, 0.0D);
        double dz = delta.z;
        for (AABB s : solids) {
            dz = clipZ(s, box, dz);
        }
        setPos(getX() + dx, getY() + dy, getZ() + dz);

        this.horizontalCollision = dx != delta.x || dz != delta.z;
        this.verticalCollision = dy != delta.y;
        this.onGround = verticalCollision && delta.y < 0.0D;
        if (onGround) {
            if (fallDistance > 0.0F) {
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            fallDistance = 0.0F;
        } else if (dy < 0.0D) {
            fallDistance -= (float) dy;
        }
        Vec3 m = deltaMovement;
        deltaMovement = new Vec3(dx != delta.x ? 0.0D : m.x, verticalCollision ? 0.0D : m.y, dz != delta.z ? 0.0D : m.z);
    }

    private static final double EPS = 1.0E-7D;

    private static double clipY(AABB s, AABB b, double d) {
        if (b.maxX <= s.minX + EPS || b.minX >= s.maxX - EPS || b.maxZ <= s.minZ + EPS || b.minZ >= s.maxZ - EPS) {
            return d;
        }
        if (d > 0.0D && b.maxY <= s.minY + EPS) {
            return Math.min(d, s.minY - b.maxY);
        }
        if (d < 0.0D && b.minY >= s.maxY - EPS) {
            return Math.max(d, s.maxY - b.minY);
        }
        return d;
    }

    private static double clipX(AABB s, AABB b, double d) {
        if (b.maxY <= s.minY + EPS || b.minY >= s.maxY - EPS || b.maxZ <= s.minZ + EPS || b.minZ >= s.maxZ - EPS) {
            return d;
        }
        if (d > 0.0D && b.maxX <= s.minX + EPS) {
            return Math.min(d, s.minX - b.maxX);
        }
        if (d < 0.0D && b.minX >= s.maxX - EPS) {
            return Math.max(d, s.maxX - b.minX);
        }
        return d;
    }

    private static double clipZ(AABB s, AABB b, double d) {
        if (b.maxY <= s.minY + EPS || b.minY >= s.maxY - EPS || b.maxX <= s.minX + EPS || b.minX >= s.maxX - EPS) {
            return d;
        }
        if (d > 0.0D && b.maxZ <= s.minZ + EPS) {
            return Math.min(d, s.minZ - b.maxZ);
        }
        if (d < 0.0D && b.minZ >= s.maxZ - EPS) {
            return Math.max(d, s.maxZ - b.minZ);
        }
        return d;
    }

    /**
     * Returns false and does nothing, whereas the game's base version passes the fall on to
     * passengers and skips fall-immune types.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.yRotO = yRot;
        this.xRotO = xRot;
        // Burning ignores fire immunity, water and lava, and there is no freezing or air handling,
        // unlike the game's baseTick.
        if (!level.isClientSide && remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0) {
                hurt(damageSources().onFire(), 1.0F);
            }
            remainingFireTicks--;
        }
        if (getY() < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
        tickCount++;
    }

    protected void onBelowWorld() {
        discard();
    }

    /** Ticks a passenger: no motion of its own, then placed on its vehicle. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    /**
     * Always false without setting hurtMarked; the game's base version sets that flag when the
     * entity is not invulnerable to the source.
     */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isSpectator() {
        return false;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- flags ----

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** Forge: data that mods keep on the entity; saved with it. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    // ---- riding ----

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    /**
     * force is ignored and no canRide or canAddPassenger check is made; the game makes those
     * checks unless force is true.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle || vehicle.isRemoved() || isRemoved()) {
            return false;
        }
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) {
            if (v == this) {
                return false;
            }
        }
        if (isPassenger()) {
            stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        Log.event("ride " + id + " on " + vehicle.getId());
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            this.vehicle = null;
            old.passengers.remove(this);
            Log.event("dismount " + id + " from " + old.getId());
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : getPassengers()) {
            passenger.stopRiding();
        }
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    /**
     * Seats the passenger on the vehicle's box top, so height 1.4 at y 64 gives y 65.4; the game
     * uses attachment points.
     */
    protected void positionRider(Entity passenger, MoveFunction callback) {
        if (hasPassenger(passenger)) {
            callback.accept(passenger, getX(), getY() + getBbHeight(), getZ());
        }
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- removal ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        // Ignores a repeat removal and always dismounts the entity; the game dismounts it only
        // when the reason destroys it.
        if (removalReason != null) {
            return;
        }
        this.removalReason = reason;
        ejectPassengers();
        stopRiding();
        invalidateCaps();
        level.onEntityRemoved(this);
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_WITH_PLAYER(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    // ---- saving ----

    @Nullable
    public final String getEncodeId() {
        if (!type.canSerialize()) {
            return null;
        }
        return EntityType.getKey(type).toString();
    }

    public boolean saveAsPassenger(CompoundTag tag) {
        String encodeId = getEncodeId();
        // Refuses only destroyed entities, so one unloaded with a player is still saved; the game
        // checks a separate save flag on the removal reason, off for that case.
        if (isRemoved() && removalReason.shouldDestroy() || encodeId == null) {
            return false;
        }
        tag.putString("id", encodeId);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Uses flat keys such as X, MotionX and Yaw, a compound of true flags for tags and a
        // plain-text name; the game writes Pos, Motion and Rotation lists, a Tags string list and
        // a JSON name.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("TicksFrozen", ticksFrozen);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            tag.putString("CustomName", customName.getString());
        }
        tag.putBoolean("CustomNameVisible", customNameVisible);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Glowing", glowingTag);
        if (!tags.isEmpty()) {
            CompoundTag list = new CompoundTag();
            for (String t : tags) {
                list.putBoolean(t, true);
            }
            tag.put("Tags", list);
        }
        if (!persistentData.isEmpty()) {
            tag.put("ForgeData", persistentData.copy());
        }
        CompoundTag caps = serializeCaps();
        if (!caps.isEmpty()) {
            tag.put("ForgeCaps", caps);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getInt("Fire");
        this.ticksFrozen = tag.getInt("TicksFrozen");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        this.customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        this.customNameVisible = tag.getBoolean("CustomNameVisible");
        this.noGravity = tag.getBoolean("NoGravity");
        this.glowingTag = tag.getBoolean("Glowing");
        tags.clear();
        if (tag.contains("Tags")) {
            tags.addAll(tag.getCompound("Tags").getAllKeys());
        }
        for (String key : List.copyOf(persistentData.getAllKeys())) {
            persistentData.remove(key);
        }
        if (tag.contains("ForgeData")) {
            CompoundTag data = tag.getCompound("ForgeData");
            for (String key : data.getAllKeys()) {
                persistentData.put(key, data.get(key).copy());
            }
        }
        if (tag.contains("ForgeCaps")) {
            deserializeCaps(tag.getCompound("ForgeCaps"));
        }
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + fmt(getX()) + ", y=" + fmt(getY()) + ", z=" + fmt(getZ()) + "]";
    }

    protected static String fmt(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: a dropped item stack that falls, slides and despawns after five minutes.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2D - 0.1D, 0.2D, random.nextDouble() * 0.2D - 0.1D);
        this.item = stack;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    protected Component getTypeName() {
        return item.isEmpty() ? super.getTypeName() : item.getHoverName();
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        // Nothing in this class picks the item up, while the game hands it to a touching player
        // once this delay reaches 0.
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
        Vec3 m = getDeltaMovement();
        if (!isNoGravity()) {
            m = m.add(0.0D, -0.04D, 0.0D);
        }
        setDeltaMovement(m);
        move(MoverType.SELF, m);
        // This uses a fixed plain-block friction, while the game uses the friction of the block
        // below, so items slide far on ice.
        double drag = onGround() ? 0.6D * 0.98D : 0.98D;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * drag, after.y * 0.98D, after.z * drag);
        if (!level().isClientSide && age != -32768 && ++age >= 6000) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (!item.isEmpty()) {
            tag.put("Item", item.save(registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getInt("Age");
        this.pickupDelay = tag.getInt("PickupDelay");
        this.item = tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY;
    }
}

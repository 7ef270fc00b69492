/*
 * Drives the shikigami end to end through a scripted Host: a test grants a technique, presses keys
 * that the client sends on the next tick, advances game time, then inspects the live entities, the
 * player's ITenShadowsData and status effects. The helpers build on one another: press is a key
 * plus one tick, select repeats RIGHT up to a type's index, subjugate runs a ritual and kills the
 * wild shikigami it brings, and alive and only scan the whole level. Most tests start from a fresh
 * Host, so the selection begins at the first shikigami and the cooldown fields begin unset.
 */
package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.util.KurayamiManager;
import com.mivedex.tenshadows.common.util.ShikigamiType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Log;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J17 Electric Phantom, J18 Toad, J20 Raging Hoglin, J21 Kurayami, and the rules they rest on. */
class ShikigamiTest {

    /**
     * Item id handed to HostSupport.withTechnique. Every test that grants a technique grants this
     * one.
     */
    private static final String ORB = "tenshadows:cursed_technique_orb";

    @BeforeAll
    static void quiet() {
        // Set once, before any test in the class runs. The tests read results only from what
        // host.run returns and from entity state.
        Log.echo = false;
    }

    /** Taps a key and lets the client send it: the output of that tick. */
    private static String press(Host host, String key) {
        // The key is only queued here. It reaches the server when the following tick runs, so that
        // tick's output is what the caller searches for spawns and sounds.
        host.run("key " + key);
        return host.run("tick 1");
    }

    private static void select(Host host, ShikigamiType type) {
        // Selection is relative to where it stands now, so this reaches the type only from index
        // 0, as on a fresh host. Each step costs one tick. Calling it twice on one host goes past
        // the wanted type.
        for (int i = 0; i < type.getIndex(); i++) {
            press(host, "RIGHT");
        }
    }

    private static <T extends Entity> List<T> alive(Host host, Class<T> type) {
        List<T> list = new ArrayList<>();
        // Scans every entity in the level, not an area around the player, so a shikigami that flew
        // off is still found.
        for (Entity e : host.level().getAllEntities()) {
            // The isAlive filter drops an entity that has been killed but not yet removed. After a
            // dismissal or a kill, an empty list therefore means nothing living is left.
            if (type.isInstance(e) && e.isAlive()) {
                list.add(type.cast(e));
            }
        }
        return list;
    }

    private static <T extends Entity> T only(Host host, Class<T> type) {
        List<T> list = alive(host, type);
        // Fails with the class name as its message when none or several are alive, for example
        // when a ritual spawned nothing.
        assertEquals(1, list.size(), type.getSimpleName());
        return list.get(0);
    }

    private static LivingEntity zombie(Host host, double x, double z) {
        // Spawned at y 64, the floor level the player stands on in these scenes. A zombie starts
        // at 20 health, which the hit checks compare against.
        return (LivingEntity) HostSupport.summon(host, "minecraft:zombie", x, 64, z);
    }

    /** Runs the ritual of the selected shikigami and kills the wild one it brings; the corpse is gone after. */
    private static <T extends LivingEntity> T subjugate(Host host, Class<T> type, int ritualTicks) {
        // R starts the ritual of whatever is selected. ritualTicks is how long the test waits for
        // the wild shikigami to appear: 120 for the phantom and the toad, 140 for the hoglin.
        press(host, "R");
        host.tick(ritualTicks);
        T wild = only(host, type);
        // The 2000 damage is credited to the player, so the kill counts as the owner's win. The
        // 100 ticks let the death run its course before the caller checks the data.
        host.run("damage " + wild.getId() + " 2000 Steve");
        host.tick(100);
        return wild;
    }

    @Test
    void electricPhantomIsWonByItsRitualThenSummonedAndCommanded() {
        Host host = HostSupport.withTechnique(ORB);
        select(host, ShikigamiType.ELECTRIC_PHANTOM);
        // The ritual's phantom is wild. Killing it, not merely surviving the ritual, sets
        // hasElectricPhantom.
        ElectricPhantomEntity wild = subjugate(host, ElectricPhantomEntity.class, 120);
        assertFalse(wild.isTamedPhantom());
        ITenShadowsData data = HostSupport.data(host.player());
        assertTrue(data.hasElectricPhantom());

        // Once the phantom is won, R summons a tamed one at once, with no ritual and no wait
        // before only.
        press(host, "R");
        ElectricPhantomEntity phantom = only(host, ElectricPhantomEntity.class);
        assertTrue(phantom.isTamedPhantom());

        LivingEntity target = zombie(host, 0, 12);
        host.run("look " + target.getId());
        // F orders a dive at the looked-at zombie, 12 blocks down +z. A health under 20 after 40
        // ticks shows the strike landed.
        press(host, "F");
        host.tick(40);
        assertTrue(target.getHealth() < 20.0F, "the dive struck");

        // G mounts the phantom and a second G dismounts. Slow falling after the dismount keeps the
        // rider from a hard landing.
        press(host, "G");
        host.tick(40);
        assertSame(phantom, host.player().getVehicle());
        press(host, "G");
        assertNull(host.player().getVehicle());
        assertTrue(host.player().hasEffect(MobEffects.SLOW_FALLING));

        // The 100-tick wait clears earlier cooldowns. V then records the next pursuit tick in the
        // future, which shows its cooldown started. The 300 ticks give the repeated strikes time
        // to kill.
        host.tick(100);
        host.run("look " + target.getId());
        press(host, "V");
        assertTrue(data.getNextElectricPursuitTick() > host.level().getGameTime());
        host.tick(300);
        assertFalse(target.isAlive(), "pursuit keeps striking until the target dies");

        // R while the tamed phantom is out dismisses it, leaving no living phantom.
        press(host, "R");
        assertTrue(alive(host, ElectricPhantomEntity.class).isEmpty());
    }

    @Test
    void toadIsWonByItsRitualThenPullsSlamsSwallowsAndSpits() {
        Host host = HostSupport.withTechnique(ORB);
        select(host, ShikigamiType.TOAD);
        assertFalse(subjugate(host, ToadEntity.class, 120).isTamedToad());
        assertTrue(HostSupport.data(host.player()).hasToad());

        // Fixes the player at the origin and the view along +z, so the zombie at z 14 stands
        // behind the toad on the line of sight.
        host.run("tp 0 64 0");
        host.run("look 0 64.5 10");
        press(host, "R");
        ToadEntity toad = only(host, ToadEntity.class);
        assertTrue(toad.isTamedToad());

        // The pull aims through the toad itself at the zombie behind it.
        LivingEntity behind = zombie(host, 0, 14);
        host.run("look " + behind.getId());
        press(host, "F");
        host.tick(2);
        // Within 2 ticks the zombie moves from z 14 to under 12. The toad's height stays under
        // 64.5, so it was not lifted or thrown itself.
        assertTrue(behind.getZ() < 12.0D, "pulled through the toad");
        assertTrue(toad.getY() < 64.5D, "the toad stays down");
        // Lets the pull cooldown run out before the next F.
        host.tick(100);

        LivingEntity pulled = zombie(host, 10, 0);
        host.run("look " + pulled.getId());
        press(host, "F");
        host.tick(2);
        assertTrue(pulled.getX() < 8.0D, "pulled toward the toad");

        // V lifts the zombie above y 65 within 2 ticks. After 30 more ticks it is back on the
        // ground with less than 20 health, so the fall did the damage.
        LivingEntity slammed = zombie(host, -10, 0);
        host.run("look " + slammed.getId());
        press(host, "V");
        host.tick(2);
        assertTrue(slammed.getY() > 65.0D, "thrown up");
        host.tick(30);
        assertTrue(slammed.onGround() && slammed.getHealth() < 20.0F, "slammed down");

        LivingEntity swallowed = zombie(host, 0, -8);
        // 12 damage takes the zombie from 20 to 8 health before G swallows it. The toad's stored
        // count then rises to 1.
        host.run("damage " + swallowed.getId() + " 12");
        host.run("look " + swallowed.getId());
        press(host, "G");
        host.tick(20);
        assertTrue(swallowed.isRemoved());
        assertEquals(1, toad.getStoredCount());

        // H empties the toad. The tick's output shows the zombie spawned again.
        String spit = press(host, "H");
        assertEquals(0, toad.getStoredCount());
        assertTrue(spit.contains("spawn") && spit.contains("minecraft:zombie"), spit);

        // What the toad still holds when its owner logs out is spat out, not lost.
        LivingEntity kept = zombie(host, 0, -8);
        host.run("damage " + kept.getId() + " 12");
        host.run("look " + kept.getId());
        press(host, "G");
        host.tick(20);
        assertEquals(1, toad.getStoredCount());
        // The owner's logout output must itself contain the zombie's spawn, so the stored entity
        // is released at that moment.
        String logout = host.run("leave");
        assertTrue(logout.contains("spawn") && logout.contains("minecraft:zombie"), logout);
    }

    @Test
    void aSavedDogKeepsItsHealthAndAToadWithAVanishedItemStillSaves() {
        Host host = HostSupport.withTechnique(ORB);
        // At the starting selection, R summons Divine Dogs, possibly several, so the first one is
        // taken.
        press(host, "R");
        DivineDogEntity dog = alive(host, DivineDogEntity.class).get(0);
        host.run("damage " + dog.getId() + " 5");
        // Saves the damaged dog to NBT and loads it into a fresh entity. The copy's health must
        // match the 15 left after 5 damage.
        DivineDogEntity loadedDog = ModEntities.DIVINE_DOG.get().create(host.level());
        loadedDog.load(dog.saveWithoutId(new CompoundTag()));
        assertEquals(dog.getHealth(), loadedDog.getHealth());

        // Builds a toad save whose SwallowedItems list holds one entry with an unregistered item
        // id. Loading it and saving again must not throw, and the count comes out as 0.
        ToadEntity toad = ModEntities.TOAD.get().create(host.level());
        CompoundTag saved = toad.saveWithoutId(new CompoundTag());
        CompoundTag gone = new CompoundTag();
        gone.putString("id", "tenshadows:no_such_item");
        ListTag items = new ListTag();
        items.add(gone);
        saved.put("SwallowedItems", items);
        toad.load(saved);
        toad.saveWithoutId(new CompoundTag());
        assertEquals(0, toad.getStoredCount());
    }

    @Test
    void ragingHoglinIsWonThenJoinsItsOwnersFightAndRousesUproar() {
        Host host = HostSupport.withTechnique(ORB);
        select(host, ShikigamiType.RAGING_HOGLIN);
        // The hoglin's ritual gets 140 ticks, longer than the 120 the other rituals get.
        assertFalse(subjugate(host, RagingHoglinEntity.class, 140).isTamedHoglin());
        assertTrue(HostSupport.data(host.player()).hasRagingHoglin());
        // Resets the player to full health after the ritual, so the Strength check below starts
        // from 20 of 20.
        host.player().setHealth(20.0F);

        press(host, "R");
        RagingHoglinEntity hoglin = only(host, RagingHoglinEntity.class);
        assertTrue(hoglin.isTamedHoglin());

        LivingEntity foe = zombie(host, 0, 12);
        // The owner hitting the zombie is what draws the hoglin in. Within 60 ticks the output
        // must show the zombie hurt, with the hoglin's id as the source.
        host.run("attack " + foe.getId());
        String fight = host.run("tick 60");
        assertTrue(fight.contains("hurt " + foe.getId() + " Zombie") && fight.contains("by " + hoglin.getId()), fight);
        // At full health the owner gets no Strength.
        assertFalse(host.player().hasEffect(MobEffects.DAMAGE_BOOST));

        // At 10 of 20 health, one tick later both the owner and the hoglin have Strength, the
        // owner's at amplifier 1.
        host.player().setHealth(10.0F);
        host.tick(1);
        MobEffectInstance uproar = host.player().getEffect(MobEffects.DAMAGE_BOOST);
        assertNotNull(uproar);
        assertEquals(1, uproar.getAmplifier());
        assertTrue(hoglin.hasEffect(MobEffects.DAMAGE_BOOST));

        press(host, "R");
        assertTrue(alive(host, RagingHoglinEntity.class).isEmpty());
    }

    @Test
    void kurayamiLocksCasterAndTargetThenIsWonAndFightsTheTarget() {
        Host host = HostSupport.withTechnique(ORB);
        // One LEFT from the starting selection reaches Kurayami.
        press(host, "LEFT");
        LivingEntity target = zombie(host, 0, 10);
        host.run("look " + target.getId());
        // Casting at a looked-at zombie locks the caster and switches off the zombie's AI before
        // any Kurayami exists.
        press(host, "R");
        assertTrue(KurayamiManager.isLocked(host.player()));
        assertTrue(((Mob) target).isNoAi());
        assertTrue(alive(host, KurayamiEntity.class).isEmpty());

        // After 80 ticks the wild Kurayami appears, and the lock and the frozen AI are both
        // released.
        host.tick(80);
        KurayamiEntity wild = only(host, KurayamiEntity.class);
        assertFalse(wild.isTamedKurayami());
        assertFalse(KurayamiManager.isLocked(host.player()));
        assertFalse(((Mob) target).isNoAi());
        // A 25-tick wait is enough here for the kill to be recorded.
        host.run("damage " + wild.getId() + " 2000 Steve");
        host.tick(25);
        assertTrue(HostSupport.data(host.player()).hasKurayami());

        // With Kurayami won, a second cast at the same zombie brings a tamed one after 80 ticks,
        // and it kills the zombie within 60 more.
        host.run("look " + target.getId());
        press(host, "R");
        host.tick(80);
        assertTrue(only(host, KurayamiEntity.class).isTamedKurayami());
        host.tick(60);
        assertFalse(target.isAlive(), "the tamed Kurayami fights the target");

        KurayamiEntity tamed = only(host, KurayamiEntity.class);
        // A rabbit 3 blocks from the idle tamed Kurayami keeps full health after 100 ticks.
        LivingEntity rabbit = (LivingEntity) HostSupport.summon(host, "minecraft:rabbit", tamed.getX() + 3, 64, tamed.getZ());
        host.tick(100);
        assertEquals(rabbit.getMaxHealth(), rabbit.getHealth(), "an idle tamed Kurayami fights only hostiles");
    }

    @Test
    void harmlessMistakesStartNoRitual() {
        // No technique: the phantom's R does nothing.
        Host none = new Host();
        select(none, ShikigamiType.ELECTRIC_PHANTOM);
        press(none, "R");
        none.tick(130);
        assertEquals(0, HostSupport.data(none.player()).getElectricPhantomRitualTicks());
        assertTrue(alive(none, ElectricPhantomEntity.class).isEmpty());

        // Kurayami with nothing looked at: no lock, no ritual.
        Host host = HostSupport.withTechnique(ORB);
        press(host, "LEFT");
        // Looking straight up at y 100 leaves nothing under the crosshair to cast at.
        host.run("look 0 100 0");
        press(host, "R");
        assertFalse(KurayamiManager.isLocked(host.player()));
        assertEquals(0, HostSupport.data(host.player()).getKurayamiRitualTicks());

        // A second R during a ritual does not restart it.
        press(host, "LEFT");
        press(host, "LEFT");
        press(host, "R");
        host.tick(10);
        press(host, "R");
        assertTrue(HostSupport.data(host.player()).getRagingHoglinRitualTicks() > 10);
    }

    @Test
    void commandsOnCooldownAreRefused() {
        Host host = HostSupport.withTechnique(ORB);
        ITenShadowsData data = HostSupport.data(host.player());
        // Setting the flag directly skips the ritual, so R summons a tamed toad at once.
        data.setToad(true);
        host.run("look 0 64.5 10");
        select(host, ShikigamiType.TOAD);
        press(host, "R");
        only(host, ToadEntity.class);

        LivingEntity first = zombie(host, 10, 0);
        host.run("look " + first.getId());
        press(host, "F");
        // The pull stores an absolute game tick, later than now, at which the pull is ready again.
        long pullReady = data.getNextToadPullTick();
        assertTrue(pullReady > host.level().getGameTime());

        LivingEntity second = zombie(host, -10, 0);
        host.run("look " + second.getId());
        press(host, "F");
        host.tick(2);
        // A refused F must leave the stored ready tick unchanged and the second zombie at x -10,
        // within 0.01.
        assertEquals(pullReady, data.getNextToadPullTick());
        assertEquals(-10.0D, second.getX(), 0.01D, "not pulled while on cooldown");

        // V aims at the second zombie, which is still looked at. Waiting only 30 ticks keeps the
        // slam cooldown running, so the second V is refused.
        press(host, "V");
        long slamReady = data.getNextToadSlamTick();
        assertTrue(slamReady > host.level().getGameTime());
        host.tick(30);
        press(host, "V");
        host.tick(2);
        assertEquals(slamReady, data.getNextToadSlamTick());
        assertTrue(second.getY() < 64.5D, "not thrown while on cooldown");
    }

    @Test
    void aLockedPlayersUseAttackAndCommandsAreRefused() {
        Host host = HostSupport.withTechnique(ORB);
        // Skips the ritual so R summons a tamed phantom straight away.
        HostSupport.data(host.player()).setElectricPhantom(true);
        select(host, ShikigamiType.ELECTRIC_PHANTOM);
        press(host, "R");
        LivingEntity foe = zombie(host, 0, -10);

        // Alex, with Ten Shadows, casts Kurayami at Steve.
        ServerPlayer alex = HostSupport.join(host, "Alex");
        HostSupport.data(alex).setHasTenShadows(true);
        // Puts the second player 10 blocks down +z facing yaw 180, toward -z, so the player at the
        // origin is in front. useSelected casts from the server with no key press.
        alex.moveTo(0, 64, 10, 180.0F, 0.0F);
        KurayamiManager.useSelected(alex);
        assertTrue(KurayamiManager.isLocked(host.player()));

        host.run("look " + foe.getId());
        // While locked, F gives no dive, LEFT leaves the selection at the phantom, using an item
        // is cancelled and a melee hit does nothing.
        press(host, "F");
        press(host, "LEFT");
        host.tick(30);
        assertEquals(20.0F, foe.getHealth(), "no dive while locked");
        assertEquals(ShikigamiType.ELECTRIC_PHANTOM.getIndex(), HostSupport.data(host.player()).getSelectedShikigami());
        host.run("give minecraft:dirt");
        assertTrue(host.run("use").contains("cancelled"));
        host.run("attack " + foe.getId());
        assertEquals(20.0F, foe.getHealth(), "no melee while locked");

        // 60 more ticks end the lock. The same F now lands a dive, so only the lock held it back.
        host.tick(60);
        assertFalse(KurayamiManager.isLocked(host.player()));
        host.run("look " + foe.getId());
        press(host, "F");
        host.tick(40);
        assertTrue(foe.getHealth() < 20.0F, "the dive strikes once the lock ends");
    }

    @Test
    void featherFallCatchesOnlyPhantomHolders() {
        Host holder = HostSupport.withTechnique(ORB);
        HostSupport.data(holder.player()).setElectricPhantom(true);
        // Teleported 36 blocks up, the holder falls. Within 15 ticks slow falling is applied, and
        // after 300 ticks the landing has cost no health.
        holder.run("tp 0 100 0");
        holder.tick(15);
        assertTrue(holder.player().hasEffect(MobEffects.SLOW_FALLING));
        holder.tick(300);
        assertEquals(20.0F, holder.player().getHealth(), "lands unhurt");

        // The same fall without the phantom flag brings no slow falling.
        Host other = HostSupport.withTechnique(ORB);
        other.run("tp 0 100 0");
        other.tick(15);
        assertFalse(other.player().hasEffect(MobEffects.SLOW_FALLING));
    }

    @Test
    void onlyAKillTamesTheOwnersDeathDismissesTheWildOne() {
        Host host = HostSupport.withTechnique(ORB);
        select(host, ShikigamiType.ELECTRIC_PHANTOM);
        press(host, "R");
        // The ritual's wild phantom is out. The owner's death removes it, leaves the phantom unwon
        // and clears the ritual counter.
        host.tick(120);
        only(host, ElectricPhantomEntity.class);
        host.run("kill Steve");
        assertTrue(alive(host, ElectricPhantomEntity.class).isEmpty());
        assertFalse(HostSupport.data(host.player()).hasElectricPhantom());
        assertEquals(0, HostSupport.data(host.player()).getElectricPhantomRitualTicks());
    }
}

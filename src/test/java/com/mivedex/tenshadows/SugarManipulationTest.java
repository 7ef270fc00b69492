package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.network.PhantomCommandC2SPacket;
import com.mivedex.tenshadows.common.network.SummonDogsC2SPacket;
import com.mivedex.tenshadows.common.registry.ModEffects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J25 Sugar Manipulation: F cake, V Sweet Beam, R Sugar Rush, through the keys. */
class SugarManipulationTest {

    private static Host sugar() {
        // All four cases use this technique's id.
        return HostSupport.withTechnique("tenshadows:sugar_manipulation_technique");
    }

    /** F gives a cake and starts the cooldown; F again inside it gives none and keeps the cooldown. */
    @Test
    void createCakeGivesOneCakePerCooldown() {
        Host host = sugar();
        host.run("key F");
        host.tick(1);
        long ready = HostSupport.data(host.player()).getNextSugarCakeTick();
        assertTrue(host.player().getMainHandItem().is(Items.CAKE));
        // The stamp is the game time after the handling tick plus 280.
        assertEquals(host.level().getGameTime() + 280, ready);

        host.run("key F");
        host.tick(1);
        assertEquals(1, host.player().getMainHandItem().getCount());
        // An unchanged stamp shows F inside the cooldown neither restarted it nor counted as a new
        // cast.
        assertEquals(ready, HostSupport.data(host.player()).getNextSugarCakeTick());
    }

    /** V fires the beam at the looked-at zombie; it lands a few ticks later. A second V on cooldown fires none. */
    @Test
    void sweetBeamHurtsTheLookedAtTarget() {
        Host host = sugar();
        LivingEntity zombie = (LivingEntity) HostSupport.summon(host, "minecraft:zombie", 0, 64, 6);
        host.run("look " + zombie.getId());
        host.run("key V");
        host.tick(1);
        // A 100-tick cooldown, stamped on the tick V is handled.
        assertEquals(host.level().getGameTime() + 100, HostSupport.data(host.player()).getNextSugarSpikeTick());
        host.tick(10);
        // 20 health down to 12: the beam deals 8 and lands within 10 ticks.
        assertEquals(12.0F, zombie.getHealth());

        host.run("key V");
        host.tick(10);
        assertEquals(12.0F, zombie.getHealth());
    }

    /** A Sweet Beam with nothing looked at fires nothing and costs no cooldown. */
    @Test
    void sweetBeamWithoutTargetCostsNothing() {
        Host host = sugar();
        HostSupport.summon(host, "minecraft:zombie", 0, 64, 6);
        // A point up and away from the zombie at z 6, so nothing is in sight.
        host.run("look 0 80 -10");
        String out = host.run("key V") + host.run("tick 15");
        // 0 means the cooldown was never stamped.
        assertEquals(0L, HostSupport.data(host.player()).getNextSugarSpikeTick());
        assertFalse(out.contains("hurt"), out);
    }

    /** The server refuses every Sugar command from a player who also holds Ten Shadows. */
    @Test
    void sugarCommandsNeedNoTenShadows() {
        Host host = sugar();
        ITenShadowsData data = HostSupport.data(host.player());
        data.setHasTenShadows(true);
        HostSupport.summon(host, "minecraft:zombie", 0, 64, 6);
        // Packets go straight to the server, skipping the client's key checks.
        ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.SUGAR_CREATE_CAKE), PacketDistributor.SERVER.noArg());
        ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(PhantomCommandC2SPacket.SWEET_BEAM), PacketDistributor.SERVER.noArg());
        // With Ten Shadows held, this packet must grant no Sugar Rush.
        ModNetwork.CHANNEL.send(new SummonDogsC2SPacket(), PacketDistributor.SERVER.noArg());
        // Time for all three packets to be handled and for any beam to land.
        host.tick(10);

        assertTrue(host.player().getMainHandItem().isEmpty());
        assertEquals(0L, data.getNextSugarCakeTick());
        assertEquals(0L, data.getNextSugarSpikeTick());
        assertFalse(host.player().hasEffect(ModEffects.SUGAR_RUSH.getHolder().get()));
    }
}

/*
 * Each test builds its own Host, grants Ten Shadows by drinking the orb through HostSupport,
 * drives the player with console commands (key presses, respawn, leave, join), then checks the
 * player's capability data, persistent data, live entity counts and the client-side state. count
 * and press are the two local helpers: press sends keys one tick apart, and count tallies the
 * summons that are still alive after a respawn or logout.
 */
package com.mivedex.tenshadows;

import com.mivedex.tenshadows.client.ClientTenShadowsState;
import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.util.ShikigamiType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J3 player data (attach, relog, respawn, login sync) and J4 death and logout cleanup, through the host. */
class PlayerDataTest {

    /**
     * Runs once before any test in the class, and the static flag stays false for all of them.
     */
    @BeforeAll
    static void quiet() {
        Log.echo = false;
    }

    /**
     * isInstance also counts subclasses, and the isAlive check skips entities that are dead but
     * not yet removed from the level, so dismissed summons read as gone.
     */
    private static long count(Host host, Class<? extends Entity> type) {
        long n = 0;
        for (Entity e : host.level().getAllEntities()) {
            if (type.isInstance(e) && e.isAlive()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Ticks once after each key, so every press is handled before the next is sent; zero times
     * does nothing.
     */
    private static void press(Host host, String key, int times) {
        for (int i = 0; i < times; i++) {
            host.run("key " + key);
            host.tick(1);
        }
    }

    @Test
    void relogKeepsTheDataAndLoginSyncsItToTheClient() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        // One RIGHT press selects Rabbit Escape, which the assertions after rejoin expect on both
        // sides.
        press(host, "RIGHT", 1);
        // Only players carry the technique data.
        Entity zombie = HostSupport.summon(host, "minecraft:zombie", 3, 64, 3);
        assertFalse(zombie.getCapability(TenShadowsProvider.TEN_SHADOWS).isPresent());
        // Kept so that the assertion after join can prove the player is a new object and the data
        // did not just stay on the old one.
        ServerPlayer before = host.player();

        host.run("leave");
        host.tick(1);
        // With no player the client forgets the powers, so only the login sync can bring them back.
        assertFalse(ClientTenShadowsState.hasTenShadows());

        // The join output must show the sync packet reaching Steve's client, which is the only way
        // the client flags come back.
        assertTrue(host.run("join Steve").contains("SyncTenShadowsDataS2CPacket handled by the client of Steve"));
        assertNotSame(before, host.player());
        ITenShadowsData data = HostSupport.data(host.player());
        assertTrue(data.hasTenShadows());
        assertEquals(ShikigamiType.RABBIT_ESCAPE.getIndex(), data.getSelectedShikigami());
        assertTrue(ClientTenShadowsState.hasTenShadows());
        assertEquals(ShikigamiType.RABBIT_ESCAPE.getIndex(), ClientTenShadowsState.getSelectedShikigami());
    }

    @Test
    void respawnCopiesTheDataAndBothReinforcementCounts() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        host.run("give tenshadows:cursed_energy_reinforce");
        host.run("use");
        // 45 ticks covers the 42-tick drink with a few ticks to spare.
        host.tick(45);
        host.run("give tenshadows:soul_reinforce");
        host.run("use");
        host.tick(45);
        // Summon and dismiss the dogs, so a cooldown is pending.
        press(host, "R", 1);
        press(host, "R", 1);
        // Recorded before respawn; the exact same tick afterwards shows the cooldown was copied,
        // not restarted.
        long readyAt = HostSupport.data(host.player()).getNextWolfSummonTick();
        assertTrue(readyAt > host.level().getGameTime());

        host.run("respawn");

        ServerPlayer player = host.player();
        ITenShadowsData data = HostSupport.data(player);
        assertTrue(data.hasTenShadows());
        assertEquals(readyAt, data.getNextWolfSummonTick());
        // Each reinforce item was drunk once, so both counters in persistent data read 1.
        assertEquals(1, player.getPersistentData().getInt("TenShadowsPhysicalReinforceCount"));
        assertEquals(1, player.getPersistentData().getInt("TenShadowsSoulReinforceCount"));
        // The physical bonus is applied again to the new entity.
        assertEquals(24.0F, player.getMaxHealth());
        // The client sees a running cooldown, so the respawned player's data was synced.
        assertTrue(ClientTenShadowsState.getWolfCooldownTicksRemaining() > 0);
    }

    @Test
    void deathDismissesSummonsAndCancelsTheRitual() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        // Restoration Steed's ritual starts, then the dogs come out while it runs.
        press(host, "RIGHT", 4);
        press(host, "R", 1);
        press(host, "LEFT", 4);
        press(host, "R", 1);
        assertEquals(2, count(host, DivineDogEntity.class));
        assertTrue(HostSupport.data(host.player()).getRestorationSteedRitualTicks() > 0);

        host.run("respawn");
        ITenShadowsData data = HostSupport.data(host.player());
        assertEquals(0, count(host, DivineDogEntity.class));
        assertEquals(0, data.getRestorationSteedRitualTicks());
        assertEquals(ShikigamiType.NONE.getIndex(), data.getActiveShikigami());

        // The ritual would have ended by now: no untamed horse comes.
        host.tick(130);
        // 130 ticks is enough time for the ritual to have finished had it not been cancelled at
        // respawn.
        assertEquals(0, count(host, RestorationHorseEntity.class));
    }

    @Test
    void logoutDismissesSummonsAndClearsTheHold() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        press(host, "R", 1);
        press(host, "RIGHT", 1);
        Entity zombie = HostSupport.summon(host, "minecraft:zombie", 0, 64, 6);
        // Turns the player toward the zombie before the hold starts.
        host.run("look " + zombie.getId());
        // Holds R down rather than tapping it; two ticks let the hold begin and rabbits appear.
        host.run("key R down");
        host.tick(2);
        assertTrue(HostSupport.data(host.player()).isRabbitEscapeHolding());
        assertTrue(count(host, RabbitEscapeEntity.class) > 0);

        // No tick follows leave, so the zero counts show the summons go during logout itself.
        host.run("leave");
        assertEquals(0, count(host, DivineDogEntity.class));
        assertEquals(0, count(host, RabbitEscapeEntity.class));
        host.run("join Steve");
        ITenShadowsData data = HostSupport.data(host.player());
        assertFalse(data.isRabbitEscapeHolding());
        assertEquals(ShikigamiType.NONE.getIndex(), data.getActiveShikigami());
        // No assertion follows; the tick only has to run on the rejoined player without throwing.
        host.tick(1);
    }
}

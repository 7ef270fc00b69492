/*
 * Drives the Ten Shadows technique end to end through a scripted Host. Each test types commands
 * such as key, tick, damage, kill and look, then checks the player's ITenShadowsData, the
 * client-side selection, the living entities and the text a tick prints. Most tests start from
 * HostSupport.withTechnique(ORB) and reach a shikigami by pressing RIGHT from the starting
 * selection. Every helper press also advances game time by one tick. Cooldowns and ritual timings
 * are asserted in exact ticks against the level's game time, so those one-tick costs are part of
 * each expectation.
 */
package com.mivedex.tenshadows;

import com.mivedex.tenshadows.client.ClientTenShadowsState;
import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.DivineDogVariant;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.util.ShikigamiType;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Log;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Ten Shadows: J13 selection, J14 Divine Dogs, J15 Totality, J16 Rabbit Escape, J19 Restoration Steed, J22 boss bar. */
class TenShadowsTest {

    /**
     * Every Ten Shadows test builds its player from this id through HostSupport.withTechnique; the
     * cooldown test uses a bare new Host() to stand for a player without it.
     */
    private static final String ORB = "tenshadows:cursed_technique_orb";

    @BeforeAll
    static void quiet() {
        // Runs once, before any test in the class; the tests read output only from the strings
        // Host.run returns.
        Log.echo = false;
    }

    /**
     * Walks every entity in the level and keeps live instances of the type. An entity that has
     * died but is still listed is dropped, so a killed dog counts as gone at once.
     */
    private static <T extends Entity> List<T> alive(Host host, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Entity e : host.level().getAllEntities()) {
            if (type.isInstance(e) && e.isAlive()) {
                list.add(type.cast(e));
            }
        }
        return list;
    }

    /** Taps a key and lets the client send it: the output of that tick. */
    private static String press(Host host, String key) {
        host.run("key " + key);
        return host.run("tick 1");
    }

    /**
     * Counts RIGHT presses from wherever the selection is, so it only lands on the type from a
     * fresh host sitting on the first entry. Each press costs a tick: reaching index 2 moves game
     * time by 2.
     */
    private static void select(Host host, ShikigamiType type) {
        for (int i = 0; i < type.getIndex(); i++) {
            press(host, "RIGHT");
        }
    }

    /**
     * Cooldown fields are absolute game times, so tests compare them with this value plus the
     * expected length.
     */
    private static long now(Host host) {
        return host.level().getGameTime();
    }

    /** Runs the Steed's ritual and returns the untamed horse it brings. */
    private static RestorationHorseEntity ritualHorse(Host host) {
        select(host, ShikigamiType.RESTORATION_HORSE);
        press(host, "R");
        // The ritual test shows the horse missing 118 ticks after the press's own tick and present
        // at 119, so 120 leaves one tick to spare.
        host.tick(120);
        List<RestorationHorseEntity> horses = alive(host, RestorationHorseEntity.class);
        assertEquals(1, horses.size());
        return horses.get(0);
    }

    /** A player who won the Steed by the ritual, the untamed horse dead and gone. */
    private static Host withSteed() {
        Host host = HostSupport.withTechnique(ORB);
        RestorationHorseEntity horse = ritualHorse(host);
        host.run("kill " + horse.getId());
        host.tick(1);
        // Every test using this helper starts with the Steed already won and no horse alive,
        // checked here before the test body runs.
        assertTrue(HostSupport.data(host.player()).hasRestorationSteed());
        return host;
    }

    @Test
    void leftAndRightCycleTheSelectionAndSyncIt() {
        Host host = HostSupport.withTechnique(ORB);
        ITenShadowsData data = HostSupport.data(host.player());

        // Back from the first entry wraps to the last.
        press(host, "LEFT");
        // Checking ClientTenShadowsState in the same breath shows that the press's single tick
        // carried the new selection to the client.
        assertEquals(ShikigamiType.KURAYAMI.getIndex(), data.getSelectedShikigami());
        assertEquals(ShikigamiType.KURAYAMI.getIndex(), ClientTenShadowsState.getSelectedShikigami());
        press(host, "RIGHT");
        press(host, "RIGHT");
        // LEFT went to the last entry; the first RIGHT wraps to the first entry and the second
        // lands one step further on.
        assertEquals(ShikigamiType.RABBIT_ESCAPE.getIndex(), data.getSelectedShikigami());
        assertEquals(ShikigamiType.RABBIT_ESCAPE.getIndex(), ClientTenShadowsState.getSelectedShikigami());
    }

    @Test
    void rSummonsTwoDogsAndRAgainDismissesThemWithTheCooldown() {
        Host host = HostSupport.withTechnique(ORB);
        ITenShadowsData data = HostSupport.data(host.player());

        press(host, "R");
        List<DivineDogEntity> dogs = alive(host, DivineDogEntity.class);
        assertEquals(2, dogs.size());
        assertTrue(dogs.stream().allMatch(dog -> dog.isOwnedByPlayer(host.player())));
        assertTrue(dogs.stream().anyMatch(dog -> dog.getDogVariant() == DivineDogVariant.BLACK));
        assertTrue(dogs.stream().anyMatch(dog -> dog.getDogVariant() == DivineDogVariant.WHITE));
        assertEquals(ShikigamiType.DIVINE_WOLVES.getIndex(), data.getActiveShikigami());

        press(host, "R");
        assertTrue(alive(host, DivineDogEntity.class).isEmpty());
        // The 300-tick wolf cooldown is counted from the game time read right after the dismissing
        // press.
        assertEquals(now(host) + 300, data.getNextWolfSummonTick());
        assertEquals(ShikigamiType.NONE.getIndex(), data.getActiveShikigami());
    }

    @Test
    void rOnCooldownOrWithoutTenShadowsSummonsNothing() {
        Host host = HostSupport.withTechnique(ORB);
        press(host, "R");
        press(host, "R");
        long readyAt = HostSupport.data(host.player()).getNextWolfSummonTick();

        // A press handled one tick before the cooldown ends is refused; the next one summons.
        host.tick((int) (readyAt - now(host)) - 2);
        press(host, "R");
        assertTrue(alive(host, DivineDogEntity.class).isEmpty());
        press(host, "R");
        assertEquals(2, alive(host, DivineDogEntity.class).size());

        Host plain = new Host();
        press(plain, "R");
        assertTrue(alive(plain, DivineDogEntity.class).isEmpty());
    }

    @Test
    void aDogsDeathMakesTheSurvivorTotalityHuntingTheKiller() {
        Host host = HostSupport.withTechnique(ORB);
        press(host, "R");
        Entity zombie = HostSupport.summon(host, "minecraft:zombie", 5, 64, 5);
        DivineDogEntity black = alive(host, DivineDogEntity.class).stream()
                .filter(dog -> dog.getDogVariant() == DivineDogVariant.BLACK).findFirst().orElseThrow();

        // A 200-point hit attributed to the zombie kills the black dog outright, so the zombie
        // counts as its killer.
        host.run("damage " + black.getId() + " 200 " + zombie.getId());

        assertTrue(HostSupport.data(host.player()).hasWolfTotality());
        List<DivineDogEntity> dogs = alive(host, DivineDogEntity.class);
        assertEquals(1, dogs.size());
        DivineDogEntity totality = dogs.get(0);
        assertSame(DivineDogVariant.TOTALITY, totality.getDogVariant());
        assertSame(zombie, totality.getTarget());
        // At 20 ticks a second, 40 ticks gives the Totality dog two seconds to reach the zombie
        // and strike it; the hurt line in the tick output proves the hit landed.
        assertTrue(host.run("tick 40").contains("hurt " + zombie.getId() + " Zombie"));
    }

    @Test
    void withTotalityTheNextSummonIsTotalityAlone() {
        Host host = HostSupport.withTechnique(ORB);
        // Setting the flag directly skips the dog death that would otherwise earn Totality.
        HostSupport.data(host.player()).setWolfTotality(true);
        press(host, "R");
        List<DivineDogEntity> dogs = alive(host, DivineDogEntity.class);
        assertEquals(1, dogs.size());
        assertSame(DivineDogVariant.TOTALITY, dogs.get(0).getDogVariant());
    }

    @Test
    void holdingRAtAZombieSendsRabbitsAndTheReleaseStartsTheCooldown() {
        Host host = HostSupport.withTechnique(ORB);
        select(host, ShikigamiType.RABBIT_ESCAPE);
        LivingEntity zombie = (LivingEntity) HostSupport.summon(host, "minecraft:zombie", 0, 64, 6);
        host.run("look " + zombie.getId());

        // Key down without a matching up holds R across ticks, unlike press, which taps it once.
        host.run("key R down");
        host.tick(12);
        assertTrue(HostSupport.data(host.player()).isRabbitEscapeHolding());
        // Within 12 ticks of holding, the rabbits must already have spawned and wounded the zombie
        // looked at.
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertFalse(alive(host, RabbitEscapeEntity.class).isEmpty());

        host.run("key R up");
        host.tick(1);
        ITenShadowsData data = HostSupport.data(host.player());
        assertFalse(data.isRabbitEscapeHolding());
        // As with the wolves, the 300-tick cooldown starts from the game time right after the
        // releasing tick.
        assertEquals(now(host) + 300, data.getNextRabbitEscapeTick());

        // On cooldown a new hold is refused.
        host.run("key R down");
        host.tick(2);
        assertFalse(data.isRabbitEscapeHolding());
        host.run("key R up");
        host.tick(1);
    }

    @Test
    void holdingRWithNothingLookedAtSpawnsNoRabbit() {
        Host host = HostSupport.withTechnique(ORB);
        select(host, ShikigamiType.RABBIT_ESCAPE);
        HostSupport.summon(host, "minecraft:zombie", 0, 64, -6);
        // The zombie stands at z -6 and the look goes toward z 10, so nothing is in sight. The
        // hold itself still registers, but no rabbit spawns.
        host.run("look 0 70 10");

        host.run("key R down");
        host.tick(20);
        assertTrue(HostSupport.data(host.player()).isRabbitEscapeHolding());
        assertTrue(alive(host, RabbitEscapeEntity.class).isEmpty());
        host.run("key R up");
        host.tick(1);
    }

    @Test
    void theRitualBringsAnUntamedSteedWhoseKillWinsIt() {
        Host host = HostSupport.withTechnique(ORB);
        select(host, ShikigamiType.RESTORATION_HORSE);
        // The chant text is printed on the very tick the ritual starts, so the press's own output
        // carries it.
        assertTrue(press(host, "R").contains("I wish to subjugate"));
        host.tick(118);
        assertTrue(alive(host, RestorationHorseEntity.class).isEmpty());
        host.tick(1);
        RestorationHorseEntity untamed = alive(host, RestorationHorseEntity.class).get(0);
        assertFalse(untamed.isTamedSteed());
        // R while the untamed horse is out neither summons nor restarts the ritual.
        press(host, "R");
        assertEquals(1, alive(host, RestorationHorseEntity.class).size());
        // A zero ritual counter shows that the extra R did not start a second ritual.
        assertEquals(0, HostSupport.data(host.player()).getRestorationSteedRitualTicks());

        // The boss bar test gives 5 damage as a quarter of the horse's health, which makes 20 in
        // all. A 30-point blow from the player therefore kills it in one hit and wins the Steed.
        host.run("damage " + untamed.getId() + " 30 Steve");
        assertTrue(HostSupport.data(host.player()).hasRestorationSteed());
    }

    @Test
    void theTamedSteedComesAndGoesOnRAndHealsItsOwner() {
        Host host = withSteed();
        press(host, "R");
        List<RestorationHorseEntity> horses = alive(host, RestorationHorseEntity.class);
        assertEquals(1, horses.size());
        assertTrue(horses.get(0).isTamedSteed());
        assertEquals(ShikigamiType.RESTORATION_HORSE.getIndex(), HostSupport.data(host.player()).getActiveShikigami());

        host.run("damage Steve 6");
        // Full health of 20 less the 6 dealt leaves 14, so anything above 14 after 32 ticks shows
        // the tamed Steed healed its owner.
        host.tick(32);
        assertTrue(host.player().getHealth() > 14.0F);

        press(host, "R");
        assertTrue(alive(host, RestorationHorseEntity.class).isEmpty());
        assertEquals(ShikigamiType.NONE.getIndex(), HostSupport.data(host.player()).getActiveShikigami());
    }

    @Test
    void undyingSavesAKillingBlowOncePerCooldown() {
        Host host = withSteed();

        host.run("damage Steve 100");
        assertTrue(host.player().isAlive());
        // The fatal 100-point hit is cut off, leaving the player alive at exactly 4 health.
        assertEquals(4.0F, host.player().getHealth());
        long readyAt = HostSupport.data(host.player()).getNextUndyingTick();
        assertEquals(now(host) + 200, readyAt);

        // Only 20 of the 200 cooldown ticks pass, so the second killing blow goes through.
        host.tick(20);
        host.run("damage Steve 100");
        assertFalse(host.player().isAlive());
    }

    @Test
    void killingATamedSteedGivesNoSubjugationReward() {
        Host host = withSteed();
        press(host, "R");
        RestorationHorseEntity tamed = alive(host, RestorationHorseEntity.class).get(0);
        ITenShadowsData data = HostSupport.data(host.player());
        // Only the rule can tell: a player without the Steed is given nothing for a tamed horse.
        data.setRestorationSteed(false);

        host.run("kill " + tamed.getId());
        assertFalse(tamed.isAlive());
        assertFalse(data.hasRestorationSteed());
    }

    @Test
    void theBossBarFollowsTheUntamedSteedsHealth() {
        Host host = HostSupport.withTechnique(ORB);
        select(host, ShikigamiType.RESTORATION_HORSE);
        press(host, "R");
        // The bar appears in the same 120-tick batch in which the untamed horse arrives, at full
        // progress 1.00.
        assertTrue(host.run("tick 120").contains("bossbar show Steve \"Subjugation: Restoration Steed\" 1.00"));
        RestorationHorseEntity untamed = alive(host, RestorationHorseEntity.class).get(0);

        host.run("damage " + untamed.getId() + " 5");
        // 5 damage out of 20 health leaves 15 of 20, which is the 0.75 shown.
        assertTrue(host.run("tick 1").contains("bossbar progress \"Subjugation: Restoration Steed\" 0.75"));
        host.run("kill " + untamed.getId());
        assertTrue(host.run("tick 1").contains("bossbar hide Steve \"Subjugation: Restoration Steed\""));
    }
}

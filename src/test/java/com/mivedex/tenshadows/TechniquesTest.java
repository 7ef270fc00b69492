/*
 * Exercises the techniques other than the shikigami through the same Host. Each test builds a
 * Scene holding the technique with a zombie in view 5 blocks down +x, then presses keys, chats,
 * deals damage or ticks, and checks health, effects, positions, the text the host printed and the
 * cooldown ticks in ITenShadowsData. Cooldown fields hold absolute game ticks, so tests compare
 * them with now(host) or with a start tick plus a length. Boogie Woogie tests read their cooldown
 * from BoogieWoogieManager instead, after waiting out earlier tests. The last tests check how
 * techniques combine: Six Eyes halving new cooldowns, the Black Flash Zoned reward, and technique
 * keys ignored for a Ten Shadows holder.
 */
package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.util.BoogieWoogieManager;
import com.mivedex.tenshadows.common.util.TenShadowsSync;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Log;

import java.util.List;
import java.util.function.BiPredicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J23 Cursed Speech, J24 Extinguishment, J26 Painkillers, J27 Boogie Woogie, J29 Explosive Flesh, J30 Infinity, J31 Six Eyes. */
class TechniquesTest {

    @BeforeAll
    static void quiet() {
        // Set once, before any test in the class. Assertions read only what host.run returns.
        Log.echo = false;
    }

    /** A player holding the technique, facing a zombie five blocks away. */
    private record Scene(Host host, LivingEntity zombie) {
        ServerPlayer player() {
            return host.player();
        }

        /** Presses a key and returns what the tick that handles it printed. */
        String press(String key) {
            // The key takes effect on the following tick, so the string returned is the output of
            // the tick that handled it.
            host.run("key " + key);
            return host.run("tick 1");
        }
    }

    private static Scene facingZombie(String technique) {
        Host host = HostSupport.withTechnique("tenshadows:" + technique);
        // The zombie stands at x 5 and the player at the origin, which the position checks in
        // later tests rely on. Looking by entity id puts the zombie under the crosshair.
        LivingEntity zombie = (LivingEntity) HostSupport.summon(host, "minecraft:zombie", 5, 64, 0);
        host.run("look " + zombie.getId());
        return new Scene(host, zombie);
    }

    private static boolean at(Entity entity, double x, double y, double z) {
        // Two positions count as the same when they are under 0.01 blocks apart. This is used to
        // check swaps and the absence of knockback.
        return entity.position().distanceTo(new Vec3(x, y, z)) < 0.01;
    }

    private static long now(Host host) {
        // Same clock as the stored cooldown ticks, so now plus a length is the expected ready
        // tick.
        return host.level().getGameTime();
    }

    /**
     * text is what the player says, cost is the health the phrase should take from 20, and done
     * checks the result given the scene and the zombie.
     */
    private record Phrase(String text, float cost, BiPredicate<Scene, LivingEntity> done) {
    }

    @Test
    void cursedSpeechPhrasesActOnTheSelectedTargetAtTheirCostAndAreNotBroadcast() {
        // Each phrase runs in a fresh scene at 20 health. The messy spacing and case of the Don't
        // MOVE entry show that phrases still match them. plummet also needs the block under the
        // zombie, at (5, 63, 0), to be air. Don't move sets Slowness amplifier 255 and become slow
        // sets 3.
        List<Phrase> phrases = List.of(
                new Phrase("blast away", 2.0f, (s, z) -> z.getDeltaMovement().x > 2.0),
                new Phrase("explode", 3.0f, (s, z) -> !z.isAlive()),
                new Phrase("plummet", 2.0f, (s, z) -> z.getDeltaMovement().y < -3.0
                        && s.host().level().getBlockState(new BlockPos(5, 63, 0)).isAir()),
                new Phrase("  Don't   MOVE ", 2.5f, (s, z) -> z.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 255),
                new Phrase("follow me", 1.0f, (s, z) -> {
                    // Moves the player to z 10 and waits 20 ticks. The zombie must have followed
                    // past z 1.
                    s.host().run("tp 0 64 10");
                    s.host().tick(20);
                    return z.getZ() > 1.0;
                }),
                new Phrase("die", 5.0f, (s, z) -> !z.isAlive()),
                new Phrase("get set on fire", 1.5f, (s, z) -> z.isOnFire()),
                new Phrase("become blind", 1.0f, (s, z) -> z.hasEffect(MobEffects.BLINDNESS)),
                new Phrase("become slow", 2.0f, (s, z) -> z.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 3),
                new Phrase("get poisoned", 2.0f, (s, z) -> z.hasEffect(MobEffects.POISON)));
        for (Phrase phrase : phrases) {
            Scene scene = facingZombie("cursed_speech_technique");
            // R stores the looked-at zombie's UUID as the speech target before anything is said.
            scene.press("R");
            assertEquals(scene.zombie().getUUID(), HostSupport.data(scene.player()).getCursedSpeechTarget());

            // The matching phrase is cancelled as chat and never broadcast. Health must drop by
            // exactly the phrase's cost, within 1e-4.
            String said = scene.host().run("say " + phrase.text());
            assertTrue(said.contains("chat from Steve cancelled"), phrase.text());
            assertFalse(said.contains("chat Steve:"), phrase.text());
            assertEquals(20.0f - phrase.cost(), scene.player().getHealth(), 1e-4, phrase.text());
            assertTrue(phrase.done().test(scene, scene.zombie()), phrase.text());
        }
    }

    @Test
    void cursedSpeechSwallowsAPhraseWithoutALiveTargetAndPassesOtherChat() {
        Scene scene = facingZombie("cursed_speech_technique");
        // R at nothing selects nothing; the phrase is swallowed at no cost.
        scene.host().run("look 0 64 -10");
        scene.press("R");
        assertNull(HostSupport.data(scene.player()).getCursedSpeechTarget());
        assertTrue(scene.host().run("say die").contains("chat from Steve cancelled"));
        assertTrue(scene.zombie().isAlive());
        assertEquals(20.0f, scene.player().getHealth());

        // A selected target that has died: swallowed, no blast, no cost.
        scene.host().run("look " + scene.zombie().getId());
        scene.press("R");
        // The target dies after selection. explode is still swallowed, with no explosion in the
        // output and no health paid.
        scene.host().run("kill " + scene.zombie().getId());
        String said = scene.host().run("say explode");
        assertTrue(said.contains("chat from Steve cancelled"));
        assertFalse(said.contains("explosion"));
        assertEquals(20.0f, scene.player().getHealth());

        // Any other line is chat as usual.
        assertTrue(scene.host().run("say hello").contains("chat Steve: <Steve> hello"));
    }

    @Test
    void cursedSpeechPhrasesDoNothingForAPlayerWithoutTheTechnique() {
        // Without the technique, pressing R and saying die gives ordinary chat and the zombie
        // lives.
        Host host = new Host();
        LivingEntity zombie = (LivingEntity) HostSupport.summon(host, "minecraft:zombie", 5, 64, 0);
        host.run("look " + zombie.getId());
        host.run("key R");
        host.tick(1);
        assertTrue(host.run("say die").contains("chat Steve: <Steve> die"));
        assertTrue(zombie.isAlive());
    }

    @Test
    void dieIsRefusedUnlessTheSpeakerHasMoreHealthThanItsCost() {
        Scene scene = facingZombie("cursed_speech_technique");
        scene.press("R");
        // The cost against a 20-health target is 5: at exactly 5 health it is refused, unpaid.
        scene.host().run("damage Steve 15");
        scene.host().tick(30);
        assertTrue(scene.host().run("say die").contains("cancelled"));
        assertTrue(scene.zombie().isAlive());
        assertEquals(5.0f, scene.player().getHealth());

        scene.player().setHealth(6.0f);
        scene.host().run("say die");
        assertFalse(scene.zombie().isAlive());
        assertEquals(1.0f, scene.player().getHealth());
    }

    @Test
    void jacobsLadderChargesThenTheBeamHurtsTheTarget() {
        Scene scene = facingZombie("extinguishment_technique");
        // The beacon sound on the press tick marks the start of the charge. The cooldown of 280
        // ticks counts from that same tick.
        assertTrue(scene.press("F").contains("block.beacon.activate"));
        long start = now(scene.host());
        assertEquals(start + 280, HostSupport.data(scene.player()).getNextJacobsLadderTick());

        // Untouched 40 ticks after the press, hit by 42, so the beam lands within those 2 ticks.
        scene.host().tick(40);
        assertEquals(20.0f, scene.zombie().getHealth());
        scene.host().tick(2);
        assertTrue(scene.zombie().getHealth() < 20.0f);

        // On cooldown F starts nothing.
        assertFalse(scene.press("F").contains("block.beacon.activate"));
        assertEquals(start + 280, HostSupport.data(scene.player()).getNextJacobsLadderTick());
    }

    @Test
    void jacobsLadderNeedsATargetAndDamageDuringTheChargeCancelsIt() {
        Scene scene = facingZombie("extinguishment_technique");
        // With nothing looked at, F starts nothing and the ready tick stays at 0.
        scene.host().run("look 0 64 -10");
        scene.press("F");
        assertEquals(0L, HostSupport.data(scene.player()).getNextJacobsLadderTick());

        scene.host().run("look " + scene.zombie().getId());
        scene.press("F");
        scene.host().tick(10);
        // Taking any damage 10 ticks into the charge cancels it. After 60 more ticks, well past
        // the 42-tick mark, the zombie is still at full health.
        scene.host().run("damage Steve 1");
        scene.host().tick(60);
        assertEquals(20.0f, scene.zombie().getHealth());
        // The interrupted charge still costs its cooldown.
        assertTrue(HostSupport.data(scene.player()).getNextJacobsLadderTick() > now(scene.host()));
    }

    @Test
    void painkillersCleanseHarmfulEffectsOnSelfWithVAndOnTheTargetWithR() {
        Scene scene = facingZombie("painkillers_technique");
        Host host = scene.host();
        // Sets up harmful and beneficial states on the player and a harmful effect on the zombie.
        // V removes poison and fire, keeps Strength and leaves the zombie as it was.
        host.run("effect Steve minecraft:poison 200");
        host.run("effect Steve minecraft:strength 200");
        scene.player().igniteForSeconds(5);
        host.run("effect " + scene.zombie().getId() + " minecraft:weakness 200");

        scene.press("V");
        assertFalse(scene.player().hasEffect(MobEffects.POISON));
        assertFalse(scene.player().isOnFire());
        assertTrue(scene.player().hasEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(scene.zombie().hasEffect(MobEffects.WEAKNESS));

        // R at nothing cleanses no one.
        host.run("look 0 64 -10");
        // R needs a looked-at target. Only once the zombie is looked at does R remove its
        // Weakness.
        scene.press("R");
        assertTrue(scene.zombie().hasEffect(MobEffects.WEAKNESS));

        host.run("look " + scene.zombie().getId());
        scene.press("R");
        assertFalse(scene.zombie().hasEffect(MobEffects.WEAKNESS));
    }

    /** Boogie Woogie's use counts are static and keyed by Steve's UUID, which every host shares: wait them out. */
    private static void outwaitEarlierSwaps(Host host) {
        // Polls one tick at a time until no cooldown remains. The 221 extra ticks are meant to
        // keep earlier tests' uses from counting toward the ten in the window.
        while (BoogieWoogieManager.getCooldownRemaining(host.player(), now(host)) > 0) {
            host.tick(1);
        }
        host.tick(221);
    }

    @Test
    void boogieWoogieSwapsWithTheLookedAtZombieEveryTwentyTicks() {
        Scene scene = facingZombie("boogie_woogie_technique");
        outwaitEarlierSwaps(scene.host());
        // Looking at nothing swaps nothing and costs no cooldown.
        scene.host().run("look 0 64 -10");
        // A swap with nothing looked at reports no remaining cooldown afterwards.
        scene.press("R");
        assertEquals(0L, BoogieWoogieManager.getCooldownRemaining(scene.player(), now(scene.host())));
        // Nor does looking at a zombie behind a wall.
        LivingEntity hidden = (LivingEntity) HostSupport.summon(scene.host(), "minecraft:zombie", 0, 64, 6);
        // Stone at (0, 65, 3) stands between the player and the zombie at z 6. With no line of
        // sight there is no clap and the player stays at the origin.
        scene.host().level().setBlock(new BlockPos(0, 65, 3), Blocks.STONE.defaultBlockState(), 3);
        scene.host().run("look " + hidden.getId());
        assertFalse(scene.press("R").contains("boogie_woogie_clap"));
        assertTrue(at(scene.player(), 0, 64, 0));

        scene.host().run("look " + scene.zombie().getId());
        // A swap exchanges the places of the player and the zombie: the player goes to x 5 and the
        // zombie to the origin.
        assertTrue(scene.press("R").contains("boogie_woogie_clap"));
        assertTrue(at(scene.player(), 5, 64, 0));
        assertTrue(at(scene.zombie(), 0, 64, 0));

        scene.host().run("look " + scene.zombie().getId());
        // 18 ticks plus the press tick make 19 since the swap, still refused. The next press, at
        // 20, swaps back.
        scene.host().tick(18);
        assertFalse(scene.press("R").contains("boogie_woogie_clap"));
        assertTrue(scene.press("R").contains("boogie_woogie_clap"));
        assertTrue(at(scene.zombie(), 5, 64, 0));
    }

    @Test
    void boogieWoogieCoolsDownOneHundredTicksAfterTheTenthSwapInTheWindow() {
        Scene scene = facingZombie("boogie_woogie_technique");
        outwaitEarlierSwaps(scene.host());
        // Nine swaps 20 ticks apart, each press tick plus 19 waited. Each leaves 20 ticks of
        // cooldown, and the tenth leaves 100.
        for (int i = 0; i < 9; i++) {
            scene.host().run("look " + scene.zombie().getId());
            assertTrue(scene.press("R").contains("boogie_woogie_clap"));
            assertEquals(20L, BoogieWoogieManager.getCooldownRemaining(scene.player(), now(scene.host())));
            scene.host().tick(19);
        }
        scene.host().run("look " + scene.zombie().getId());
        assertTrue(scene.press("R").contains("boogie_woogie_clap"));
        assertEquals(100L, BoogieWoogieManager.getCooldownRemaining(scene.player(), now(scene.host())));
        // 20 ticks into the 100-tick cooldown, the swap is still refused.
        scene.host().tick(20);
        scene.host().run("look " + scene.zombie().getId());
        assertFalse(scene.press("R").contains("boogie_woogie_clap"));
    }

    @Test
    void explosiveFleshIsThrownForEightHealthAndExplodesFortyTicksLater() {
        Scene scene = facingZombie("explosive_flesh_technique");
        // The throw spawns an item entity and takes 8 health: 20 − 8 = 12.
        String out = scene.press("V");
        assertTrue(out.contains("minecraft:item"));
        assertEquals(12.0f, scene.player().getHealth());
        // Takes the first item entity within 8 blocks of the player as the thrown flesh.
        ItemEntity flesh = scene.host().level().getEntitiesOfClass(ItemEntity.class,
                scene.player().getBoundingBox().inflate(8), e -> true).get(0);

        // After the press tick and 38 more ticks the flesh is still there. The next 2 ticks bring
        // the explosion at the 40th tick and remove it.
        scene.host().tick(38);
        assertTrue(flesh.isAlive());
        assertTrue(scene.host().run("tick 2").contains("explosion"));
        assertTrue(flesh.isRemoved());

        // At 8 health or less the throw is refused.
        scene.player().setHealth(8.0f);
        assertFalse(scene.press("V").contains("minecraft:item"));
        assertEquals(8.0f, scene.player().getHealth());

        // A throw on the tick after another still costs its 8.
        scene.player().setHealth(20.0f);
        scene.press("V");
        assertTrue(scene.press("V").contains("minecraft:item"));
        assertEquals(4.0f, scene.player().getHealth());
    }

    @Test
    void theFuseBurnsOnceATickWithTwoPlayersOnlineAndStillWithNobodyOnline() {
        Scene scene = facingZombie("explosive_flesh_technique");
        scene.host().run("join Alex");
        scene.press("V");
        // With the limit −1, split keeps empty trailing parts, so the number of parts minus one
        // counts the smoke entries. The count must be exactly 1 with two players online.
        String tick = scene.host().run("tick 1");
        assertEquals(1, tick.split("minecraft:smoke", -1).length - 1, tick);

        // After both players log out, the fuse still runs out within 40 ticks.
        scene.host().run("leave Alex");
        scene.host().run("leave");
        assertTrue(scene.host().run("tick 40").contains("explosion"));
    }

    @Test
    void sacrificialBoomGoesOffFortyFiveTicksLaterOnceAndKillsTheUser() {
        Scene scene = facingZombie("explosive_flesh_technique");
        // F primes the blast on its press tick. 20 ticks plus a refused press tick plus 22 reach
        // the 43rd tick with the user alive. The next 2 ticks bring the power-16 blast, which
        // kills both the user and the zombie.
        assertTrue(scene.press("F").contains("entity.tnt.primed"));
        scene.host().tick(20);
        // A second F while one is pending does nothing.
        assertFalse(scene.press("F").contains("entity.tnt.primed"));
        scene.host().tick(22);
        assertTrue(scene.player().isAlive());

        String out = scene.host().run("tick 2");
        assertTrue(out.contains("power 16.00"));
        assertFalse(scene.player().isAlive());
        assertFalse(scene.zombie().isAlive());
    }

    @Test
    void infinityCancelsHitsAndKnockbackOnThePlayer() {
        Scene scene = facingZombie("infinity_technique");
        // The hit comes with the zombie as its source. Infinity cancels both the hurt and the
        // knockback, so health stays 20 and the player is not moved from the origin.
        String hit = scene.host().run("damage Steve 5 " + scene.zombie().getId());
        int steve = scene.player().getId();
        assertTrue(hit.contains("hurt " + steve + " Steve cancelled") && hit.contains("knockback " + steve + " Steve cancelled"), hit);
        scene.host().tick(5);
        assertEquals(20.0f, scene.player().getHealth());
        assertTrue(at(scene.player(), 0, 64, 0), "not pushed: " + scene.player().position());
    }

    @Test
    void infinitySlowsNearbyMobsAndStopsAProjectileNearThePlayer() {
        Scene scene = facingZombie("infinity_technique");
        // A zombie 20 blocks off is out of reach of the slowing. The arrow starts 9 blocks away,
        // moving +x at 1 block per tick toward the player.
        Entity far = HostSupport.summon(scene.host(), "minecraft:zombie", 20, 64, 0);
        Entity arrow = HostSupport.summon(scene.host(), "minecraft:arrow", -9, 65, 0);
        arrow.setDeltaMovement(1.0, 0, 0);

        scene.host().tick(12);
        assertTrue(scene.zombie().hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertFalse(((LivingEntity) far).hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // Stopped inside the 6-block field, short of the player it flew at.
        assertTrue(arrow.isAlive());
        // After 12 ticks the arrow still exists with no motion at all. It stands between x −6 and
        // −4.5, and the player is unhurt.
        assertEquals(0.0, arrow.getDeltaMovement().lengthSqr());
        assertTrue(arrow.getX() > -6.0 && arrow.getX() < -4.5, "arrow at " + arrow.getX());
        assertEquals(20.0f, scene.player().getHealth());
    }

    @Test
    void sixEyesMarksEntitiesWithinFortyEightBlocksAndRestoresThemAfterwards() {
        Scene scene = facingZombie("six_eyes_technique");
        // A custom name is set first, so the test can check that it comes back after marking.
        scene.zombie().setCustomName(Component.literal("Bob"));
        Entity far = HostSupport.summon(scene.host(), "minecraft:zombie", 60, 64, 0);

        // Within 10 ticks the zombie 5 blocks away glows, and its visible name shows health as
        // 20.0/20.0. The zombie 60 blocks away keeps no name and does not glow.
        scene.host().tick(10);
        assertTrue(scene.zombie().isCurrentlyGlowing());
        assertTrue(scene.zombie().getCustomName().getString().contains("20.0/20.0"));
        assertTrue(scene.zombie().isCustomNameVisible());
        assertFalse(((LivingEntity) far).isCurrentlyGlowing());
        assertNull(far.getCustomName());

        // Out of range, the readout runs out and the old name comes back.
        scene.host().run("tp 200 64 0");
        // 200 blocks away, 50 ticks are enough for the marking to lapse and restore the original
        // name and its hidden state.
        scene.host().tick(50);
        assertFalse(scene.zombie().isCurrentlyGlowing());
        assertEquals("Bob", scene.zombie().getCustomName().getString());
        assertFalse(scene.zombie().isCustomNameVisible());

        // A marked player who logs out is saved with his own name, not the readout.
        scene.host().run("tp 0 64 0");
        // A player near the holder gets a readout name within 10 ticks. Rejoining after logging
        // out must bring back no custom name, so the readout was not saved with him.
        ServerPlayer alex = HostSupport.join(scene.host(), "Alex");
        scene.host().tick(10);
        assertNotNull(alex.getCustomName());
        scene.host().run("leave Alex");
        scene.host().tick(50);
        alex = HostSupport.join(scene.host(), "Alex");
        assertNull(alex.getCustomName());
        assertFalse(alex.isCustomNameVisible());
    }

    @Test
    void sixEyesHalvesNewCooldowns() {
        Scene scene = facingZombie("extinguishment_technique");
        // Using the item and waiting 45 ticks grants Six Eyes on top of Extinguishment.
        scene.host().run("give tenshadows:six_eyes_technique");
        scene.host().run("use");
        scene.host().tick(45);
        assertTrue(HostSupport.data(scene.player()).hasSixEyes());

        scene.host().run("look " + scene.zombie().getId());
        scene.press("F");
        // With Six Eyes, the 280-tick Jacob's Ladder cooldown starts at 140.
        assertEquals(now(scene.host()) + 140, HostSupport.data(scene.player()).getNextJacobsLadderTick());

        // A Black Flash's Zoned reward divides the halved 140 left by 2.25 alone: 63, not 32.
        scene.player().getPersistentData().putBoolean("TenShadowsBlackSparksChosenGuaranteed", true);
        scene.host().run("attack " + scene.zombie().getId());
        assertEquals(now(scene.host()) + 63, HostSupport.data(scene.player()).getNextJacobsLadderTick());
    }

    @Test
    void theZonedRewardDividesASixEyesSwapCooldownByItsOwnDivisorAlone() {
        Scene scene = facingZombie("boogie_woogie_technique");
        outwaitEarlierSwaps(scene.host());
        HostSupport.drink(scene.host(), "tenshadows:six_eyes_technique");
        scene.host().run("look " + scene.zombie().getId());
        scene.press("R");
        // The swap cooldown of 20 starts at 10 with Six Eyes. The Zoned reward then brings it to
        // 5.
        assertEquals(10L, BoogieWoogieManager.getCooldownRemaining(scene.player(), now(scene.host())));
        scene.player().getPersistentData().putBoolean("TenShadowsBlackSparksChosenGuaranteed", true);
        scene.host().run("attack " + scene.zombie().getId());
        assertEquals(5L, BoogieWoogieManager.getCooldownRemaining(scene.player(), now(scene.host())));
    }

    @Test
    void aTechniquesKeysDoNothingForATenShadowsHolder() {
        Scene scene = facingZombie("cursed_technique_orb");
        ITenShadowsData data = HostSupport.data(scene.player());
        // Grants the other technique flags on top of the Ten Shadows orb and syncs them, so only
        // the holder's Ten Shadows keys should apply.
        data.setCursedSpeech(true);
        data.setExtinguishment(true);
        data.setBoogieWoogie(true);
        data.setInfinity(true);
        TenShadowsSync.sync(scene.player());

        // R summons the dogs instead of swapping or selecting a target.
        String r = scene.press("R");
        assertFalse(r.contains("boogie_woogie_clap"));
        assertTrue(r.contains("tenshadows:divine_dog"));
        assertNull(data.getCursedSpeechTarget());
        assertTrue(at(scene.player(), 0, 64, 0));
        // F starts no Jacob's Ladder; hits land despite the Infinity flag.
        scene.press("F");
        assertEquals(0L, data.getNextJacobsLadderTick());
        scene.host().run("damage Steve 3 " + scene.zombie().getId());
        assertTrue(scene.player().getHealth() < 20.0f);

        // Swaps the flags for Painkillers and Explosive Flesh to check V. It must neither spawn
        // flesh nor remove the poison.
        data.setCursedSpeech(false);
        data.setExtinguishment(false);
        data.setBoogieWoogie(false);
        data.setInfinity(false);
        data.setPainkillers(true);
        data.setExplosiveFlesh(true);
        TenShadowsSync.sync(scene.player());
        scene.host().run("effect Steve minecraft:poison 200");
        // V neither cleanses nor throws flesh.
        String v = scene.press("V");
        assertFalse(v.contains("minecraft:item"));
        assertTrue(scene.player().hasEffect(MobEffects.POISON));
    }
}

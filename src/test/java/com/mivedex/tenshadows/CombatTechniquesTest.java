/*
 * Server-side checks for Projection Sorcery, Star Rage, Mythical Beast Amber, Soul Dismantle and
 * Paralysing Gaze, each driven through Host key and tick commands. Results are read back through
 * the managers' static getters, player attributes and effects, persistent data, chat messages and
 * the "hurt ..." lines that damage and attack commands print. Projection and Amber keep state by
 * player UUID in statics that outlive a host. For that reason withProjection waits out leftover
 * cooldowns first, and several tests tick on after their asserts until freezes or the black hole
 * have ended. challengerAlex and challengeSteve set up a player-against-player freeze challenge
 * and read its four-key sequence from Steve's last message.
 */
package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.util.MythicalBeastAmberManager;
import com.mivedex.tenshadows.common.util.ParalysingGazeManager;
import com.mivedex.tenshadows.common.util.ProjectionSorceryManager;
import com.mivedex.tenshadows.common.util.SoulManager;
import com.mivedex.tenshadows.common.util.StarRageManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J28 Projection Sorcery, J32 Star Rage, J33 Mythical Beast Amber, J34 Soul Dismantle, J35 Paralysing
 * Gaze; their cooldown refusals and the order of the damage modifiers in CommonForgeEvents.onLivingHurt.
 */
class CombatTechniquesTest {

    /**
     * The id of the movement-speed modifier that Amber adds; its presence on MOVEMENT_SPEED is how
     * the test tells the buff from the burnout.
     */
    private static final ResourceLocation AMBER_SPEED = ResourceLocation.fromNamespaceAndPath("tenshadows", "mythical_beast_amber_speed");

    private static LivingEntity zombie(Host host, double x, double y, double z) {
        // The cast throws ClassCastException if the summon ever returns a non-living entity.
        return (LivingEntity) HostSupport.summon(host, "minecraft:zombie", x, y, z);
    }

    /**
     * Projection keeps its cooldowns in static maps keyed by Steve's UUID at absolute game ticks, so
     * one left by an earlier host is waited out before a test relies on a ready technique.
     */
    private static Host withProjection() {
        Host host = HostSupport.withTechnique("tenshadows:projection_sorcery_technique");
        ServerPlayer steve = host.player();
        long now = host.level().getGameTime();
        // Takes the largest of the three remaining cooldowns at the current game time, so one wait
        // covers all of them. The result is 0 when every cooldown is ready, and then no ticks run.
        long wait = Math.max(ProjectionSorceryManager.getFreezeCooldownRemaining(steve, now),
                Math.max(ProjectionSorceryManager.getFramePunchCooldownRemaining(steve, now),
                        ProjectionSorceryManager.getAccelerationCooldownRemaining(steve, now)));
        host.tick((int) wait);
        return host;
    }

    private static double speed(ServerPlayer player) {
        // The attribute's current value with all modifiers applied, so it shows the technique's
        // multiplier directly against the 0.1 base.
        return player.getAttribute(Attributes.MOVEMENT_SPEED).getValue();
    }

    // ─── J28 Projection Sorcery ───

    @Test
    void projectionHoldRaisesSpeedAndProgressAccelerationAddsTenTauntSounds() {
        Host host = withProjection();
        ServerPlayer steve = host.player();
        assertEquals(0.1, speed(steve), 1e-9);

        host.run("key R down");
        host.tick(1);
        int progress = ProjectionSorceryManager.getSpeedProgress(steve);
        // 3x at progress 0, rising linearly to 8x at 100.
        assertEquals(0.1 * (3.0 + progress * 0.05), speed(steve), 1e-9);
        host.tick(20);
        // Twenty more held ticks add one progress point; Math.min keeps the expected value within
        // the 100 cap.
        assertEquals(Math.min(100, progress + 1), ProjectionSorceryManager.getSpeedProgress(steve));

        progress = ProjectionSorceryManager.getSpeedProgress(steve);
        // G during a hold adds 10 progress at once, again capped at 100.
        host.run("key G tap");
        host.tick(1);
        assertEquals(Math.min(100, progress + 10), ProjectionSorceryManager.getSpeedProgress(steve));
        host.run("key H tap");
        // The taunt from H is heard as a sound line in the very next tick's output.
        assertTrue(host.run("tick").contains("sound tenshadows:projection_taunt"));

        host.run("key R up");
        host.tick(1);
        assertFalse(ProjectionSorceryManager.isActive(steve));
        // Releasing R ends the hold and drops speed back to exactly the 0.1 base, with no leftover
        // modifier.
        assertEquals(0.1, speed(steve), 1e-9);
    }

    @Test
    void projectionVFreezesAZombieFortyTicksGlowingAndStill() {
        Host host = withProjection();
        LivingEntity zombie = zombie(host, 6, 64, 0);
        host.run("look " + zombie.getId());
        host.run("key V tap");
        host.tick(1);

        assertTrue(ProjectionSorceryManager.isFrozen(zombie));
        assertTrue(zombie.isCurrentlyGlowing());
        // An amplifier of 255 on slowness is what holds the frozen mob still.
        assertEquals(255, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // A knock from Steve is stopped after the tick it lands in.
        host.run("damage " + zombie.getId() + " 1 " + host.player().getId());
        host.tick(1);
        double x = zombie.getX();
        host.tick(5);
        // The knock lands in the tick after the damage command. From then on x stays fixed over
        // the next 5 ticks.
        assertEquals(x, zombie.getX(), 1e-9);

        // Counting from the tick that applied the freeze: 1 + 5 + 33 = 39 more ticks keep it, and
        // the 40th ends it, clearing the glow and the slowness.
        host.tick(33);
        assertTrue(ProjectionSorceryManager.isFrozen(zombie));
        host.tick(1);
        assertFalse(ProjectionSorceryManager.isFrozen(zombie));
        assertFalse(zombie.isCurrentlyGlowing());
        assertFalse(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    @Test
    void projectionVOnAFrozenZombieSmashesItFromTheFarSide() {
        Host host = withProjection();
        LivingEntity zombie = zombie(host, 6, 64, 0);
        host.run("look " + zombie.getId());
        host.run("key V tap");
        host.tick(1);

        host.run("key V tap");
        String out = host.run("tick");
        // The frame breaks before the hit, so the smash is not doubled.
        assertTrue(out.contains("hurt " + zombie.getId() + " Zombie 20.0 player by " + host.player().getId()), out);
        assertFalse(ProjectionSorceryManager.isFrozen(zombie));
        // x 7.6 is 1.6 past the zombie's x of 6, on the side away from where Steve started.
        assertEquals(7.6, host.player().getX(), 1e-6);
    }

    @Test
    void projectionFramePunchLandsFromBehindAFrozenTarget() {
        Host host = withProjection();
        // A zombie summoned unturned faces +Z, so "behind" it is toward Steve.
        LivingEntity zombie = zombie(host, 0, 64, 4);
        host.run("look " + zombie.getId());
        host.run("key V tap");
        host.tick(1);

        host.run("key B tap");
        String out = host.run("tick");
        assertTrue(out.contains("hurt " + zombie.getId() + " Zombie 10.0 player"), out);
        // Steve ends at z 2.2, between where he started and the zombie at z 4, which is the side
        // behind a zombie facing +Z.
        assertEquals(2.2, host.player().getZ(), 1e-6);
        assertFalse(ProjectionSorceryManager.isFrozen(zombie));
        // Pushed away from Steve, who now stands behind it.
        assertTrue(zombie.getDeltaMovement().z > 2.0, "motion " + zombie.getDeltaMovement());
    }

    @Test
    void projectionVOnAPlayerFreezesHimWhenTheChallengeRunsOut() {
        Host host = withProjection();
        ServerPlayer alex = HostSupport.join(host, "Alex");
        host.run("tp 0 64 -5");
        host.run("look Alex");
        host.run("key V tap");
        host.tick(1);

        // Players get 120 ticks for the WASD sequence instead of an instant freeze.
        assertFalse(ProjectionSorceryManager.isFrozen(alex));
        // After 1 + 119 = 120 ticks Alex is still free; after two more ticks, 122 in all, the
        // freeze has landed.
        host.tick(119);
        assertFalse(ProjectionSorceryManager.isFrozen(alex));
        host.tick(2);
        assertTrue(ProjectionSorceryManager.isFrozen(alex));
    }

    /** The console acts as Alex, who drinks Projection Sorcery and stands facing Steve. */
    private static ServerPlayer challengerAlex(Host host) {
        ServerPlayer alex = HostSupport.join(host, "Alex");
        // From here the console acts as Alex, so the drink and tp apply to him; the caller must
        // switch back with "as Steve".
        host.run("as Alex");
        HostSupport.drink(host, "tenshadows:projection_sorcery_technique");
        host.run("tp 0 64 5");
        return alex;
    }

    /** Alex presses V at Steve; the console acts as Steve again, and the sequence on his action bar is returned. */
    private static String challengeSteve(Host host) {
        host.run("look Steve");
        // Alex's V reaches Steve only as an action-bar message. The tick lets it arrive before the
        // console switches back to Steve to read it.
        host.run("key V");
        host.tick(1);
        host.run("as Steve");
        List<String> shown = host.player().getMessages();
        String last = shown.get(shown.size() - 1);
        // Keeps the text after the first ": " and drops the spaces, so a message ending ": W A S
        // D" yields "WASD". Anything but four letters fails with all of Steve's messages shown.
        String sequence = last.substring(last.indexOf(": ") + 2).replace(" ", "");
        assertEquals(4, sequence.length(), shown.toString());
        return sequence;
    }

    @Test
    void aChallengedPlayerWhoTypesTheShownSequenceStaysFreeAndAWrongKeyFreezesHim() {
        Host host = new Host();
        ServerPlayer steve = host.player();
        ServerPlayer alex = challengerAlex(host);
        // Each key of the shown sequence gets a 2-tick gap. The 120-tick wait afterwards runs past
        // the challenge window, so a missed key would have frozen him by then.
        for (char key : challengeSteve(host).toCharArray()) {
            host.run("key " + key);
            host.tick(2);
        }
        host.tick(120);
        assertFalse(ProjectionSorceryManager.isFrozen(steve));

        host.run("as Alex");
        // Alex's freeze cooldown from the first challenge has to run out before he can challenge
        // again.
        host.tick((int) ProjectionSorceryManager.getFreezeCooldownRemaining(alex, host.level().getGameTime()));
        String sequence = challengeSteve(host);
        // Choosing S when the sequence starts with W, and W otherwise, always gives a wrong first
        // key.
        host.run("key " + (sequence.charAt(0) == 'W' ? 'S' : 'W'));
        host.tick(1);
        assertTrue(ProjectionSorceryManager.isFrozen(steve));
        // The freeze from a wrong key lasts under 32 ticks: 1 + 31 ticks after the key, Steve is
        // free.
        host.tick(31);
        assertFalse(ProjectionSorceryManager.isFrozen(steve));
    }

    @Test
    void aBeamGoesOnWhileItsCasterIsTheOnlyPlayerOnlineAndFrozen() {
        Host host = new Host();
        HostSupport.drink(host, "tenshadows:extinguishment_technique");
        ServerPlayer alex = challengerAlex(host);
        // Alex has just drunk Projection, and his freeze cooldown is waited out so that his later
        // challenge is not refused.
        host.tick((int) ProjectionSorceryManager.getFreezeCooldownRemaining(alex, host.level().getGameTime()));
        host.run("as Steve");
        LivingEntity zombie = zombie(host, 5, 64, 0);
        host.run("look " + zombie.getId());
        host.run("key F");
        // F starts the Extinguishment beam at the zombie; 41 ticks pass before Steve is
        // challenged.
        host.tick(41);
        host.run("as Alex");
        String sequence = challengeSteve(host);
        host.run("key " + (sequence.charAt(0) == 'W' ? 'S' : 'W'));
        host.tick(1);
        assertTrue(ProjectionSorceryManager.isFrozen(host.player()));
        // With Alex gone, Steve is the only player online and frozen. The zombie's falling health
        // over 20 ticks shows the beam still running.
        host.run("leave Alex");

        float health = zombie.getHealth();
        host.tick(20);
        assertTrue(zombie.getHealth() < health);
        // Thawed, so no frozen Steve outlives the test.
        host.tick(11);
        assertFalse(ProjectionSorceryManager.isFrozen(host.player()));
    }

    @Test
    void projectionUserHitByAMobGetsTheCombatMusicPacketUntilTheMobDies() {
        Host host = withProjection();
        LivingEntity zombie = zombie(host, 0, 64, 2);

        // Here Steve is the one hurt, by the zombie, and the packet is handled by his client
        // within the damage command's own output.
        String hit = host.run("damage Steve 2 " + zombie.getId());
        assertTrue(hit.contains("packet ProjectionCombatOstS2CPacket handled by the client of Steve"), hit);
        String tick = host.run("tick");
        assertTrue(tick.contains("client sound play tenshadows:projection_combat_ost"), tick);

        // With the target dead the server drops it and tells the client (target -1).
        host.run("kill " + zombie.getId());
        // The kill makes the next tick send the packet again; as noted above, it now carries
        // target -1.
        assertTrue(host.run("tick").contains("packet ProjectionCombatOstS2CPacket handled by the client of Steve"));
    }

    @Test
    void projectionStoppingAfterMovingFreezesTheHolderWhoCanThenDoNothing() {
        Host host = withProjection();
        ServerPlayer steve = host.player();
        LivingEntity zombie = zombie(host, 0, 64, 12);
        host.run("look " + zombie.getId());
        host.run("key R down");
        host.run("key W down");
        host.tick(10);
        // Ten ticks with R and W held carry Steve past z 2. Releasing W while R is still held is
        // the stop that freezes him.
        assertTrue(steve.getZ() > 2.0);
        host.run("key W up");
        host.tick(2);

        assertTrue(ProjectionSorceryManager.isFrozen(steve));
        assertFalse(ProjectionSorceryManager.isActive(steve));
        // While frozen, Steve's V at the zombie does nothing.
        host.run("key V tap");
        host.tick(1);
        assertFalse(ProjectionSorceryManager.isFrozen(zombie));

        host.run("key R up");
        // Released and given 20 ticks, Steve's own freeze has ended, so no frozen Steve outlives
        // the test.
        host.tick(20);
        assertFalse(ProjectionSorceryManager.isFrozen(steve));
    }

    @Test
    void projectionCooldownsRefuseAndOnlyAFoundTargetSpendsTheFreeze() {
        Host host = withProjection();
        ServerPlayer steve = host.player();
        LivingEntity first = zombie(host, 5, 64, 0);
        LivingEntity second = zombie(host, -5, 64, 0);

        // V and B at the sky: V spends nothing, B spends its cooldown on the miss.
        host.run("look 0 100 0");
        host.run("key V tap");
        host.run("key B tap");
        host.tick(1);
        long now = host.level().getGameTime();
        assertEquals(0, ProjectionSorceryManager.getFreezeCooldownRemaining(steve, now));
        assertTrue(ProjectionSorceryManager.getFramePunchCooldownRemaining(steve, now) > 0);

        // V at a zombie behind a wall finds no target either.
        LivingEntity hidden = zombie(host, 0, 64, 6);
        // A stone block at z 3 and y 65, between Steve and the zombie at z 6 at about eye height,
        // blocks the line of sight. Flag 3 is Minecraft's flag to update neighbours and send the
        // change to clients.
        host.level().setBlock(new BlockPos(0, 65, 3), Blocks.STONE.defaultBlockState(), 3);
        host.run("look " + hidden.getId());
        host.run("key V tap");
        host.tick(1);
        assertFalse(ProjectionSorceryManager.isFrozen(hidden));
        assertEquals(0, ProjectionSorceryManager.getFreezeCooldownRemaining(steve, host.level().getGameTime()));

        host.run("look " + first.getId());
        host.run("key V tap");
        host.tick(1);
        assertTrue(ProjectionSorceryManager.isFrozen(first));
        // B is refused because its cooldown from the earlier miss is still running. So the frozen
        // zombie keeps full health and stays frozen.
        host.run("key B tap");
        host.tick(1);
        assertEquals(20.0F, first.getHealth());
        assertTrue(ProjectionSorceryManager.isFrozen(first));

        host.run("look " + second.getId());
        // The freeze on the first zombie has started V's cooldown, so V at the second zombie is
        // refused.
        host.run("key V tap");
        host.tick(1);
        assertFalse(ProjectionSorceryManager.isFrozen(second));

        // G outside a hold does nothing and spends nothing.
        int progress = ProjectionSorceryManager.getSpeedProgress(steve);
        host.run("key G tap");
        host.tick(1);
        assertEquals(progress, ProjectionSorceryManager.getSpeedProgress(steve));
        // Neither G's effect nor its cooldown is applied outside a hold.
        assertEquals(0, ProjectionSorceryManager.getAccelerationCooldownRemaining(steve, host.level().getGameTime()));
    }

    // ─── Damage modifiers in LivingHurtEvent ───

    @Test
    void frozenIncomingDoublesAnyHitThenHoldingMultipliesTheHoldersHits() {
        Host host = withProjection();
        LivingEntity zombie = zombie(host, 0, 64, 3);
        host.run("look " + zombie.getId());
        host.run("key V tap");
        host.tick(1);

        // Incoming x2 for the frozen applies to a hit with no attacker at all.
        assertTrue(host.run("damage " + zombie.getId() + " 4").contains("Zombie 8.0 generic"));
        host.run("key R down");
        host.tick(1);
        // Then outgoing x1.5 for the holder on the already doubled amount: 1 x 2 x 1.5.
        assertTrue(host.run("attack " + zombie.getId()).contains("Zombie 3.0 player"));

        host.tick(40);
        assertFalse(ProjectionSorceryManager.isFrozen(zombie));
        // Forty ticks later the zombie has thawed, so only the holder's x1.5 is left: 1 x 1.5 =
        // 1.5.
        assertTrue(host.run("attack " + zombie.getId()).contains("Zombie 1.5 player"));
        host.run("key R up");
        // With R released, 11 ticks later the hit is plain again at 1.0. The wait also lets the
        // previous hit's invulnerability pass.
        host.tick(11);
        assertTrue(host.run("attack " + zombie.getId()).contains("Zombie 1.0 player"));
    }

    @Test
    void infinityCancelsTheHitBeforeStarRageSpendsItsCharge() {
        Host host = HostSupport.withTechnique("tenshadows:star_rage_technique");
        ServerPlayer steve = host.player();
        ServerPlayer alex = HostSupport.join(host, "Alex");
        HostSupport.data(alex).setInfinity(true);
        host.run("tp 0 64 -2");
        host.run("look Alex");
        host.run("key R down");
        // Two charge a tick: 25 held ticks give 50.
        host.tick(25);
        host.run("key R up");
        host.tick(1);
        assertEquals(50, StarRageManager.getProgress(steve));

        // The cancelled hit leaves both Alex's health and Steve's charge untouched, which shows
        // Infinity runs before Star Rage spends its charge.
        assertTrue(host.run("attack Alex").contains("hurt " + alex.getId() + " Alex cancelled"));
        assertEquals(20.0F, alex.getHealth());
        assertEquals(50, StarRageManager.getProgress(steve));

        HostSupport.data(alex).setInfinity(false);
        host.tick(11);
        // The charged amounts in these tests fit 1 + 0.19 x charge on a base hit of 1: 1 + 3.8 =
        // 4.8 at 20, and 1 + 9.5 = 10.5 at 50.
        assertTrue(host.run("attack Alex").contains("Alex 10.5 player"));
        assertEquals(0, StarRageManager.getProgress(steve));
    }

    // ─── J32 Star Rage ───

    @Test
    void starRageChargeMultipliesTheNextMeleeHitAndPushes() {
        Host host = HostSupport.withTechnique("tenshadows:star_rage_technique");
        ServerPlayer steve = host.player();
        LivingEntity zombie = zombie(host, 0, 64, 2);
        host.run("look " + zombie.getId());
        host.run("key R down");
        host.tick(10);
        host.run("key R up");
        host.tick(1);
        // Two a tick while held.
        assertEquals(20, StarRageManager.getProgress(steve));

        assertTrue(host.run("attack " + zombie.getId()).contains("Zombie 4.8 player"));
        assertEquals(0, StarRageManager.getProgress(steve));
        // The push (0.45 + 0.2 x 1.25) comes on top of a plain hit's 0.4 knockback.
        assertTrue(zombie.getDeltaMovement().z > 0.6, "motion " + zombie.getDeltaMovement());

        host.tick(11);
        // Eleven ticks later, with the charge already spent to 0 by the last hit, a hit is back to
        // the plain 1.0.
        assertTrue(host.run("attack " + zombie.getId()).contains("Zombie 1.0 player"));
    }

    @Test
    void starRageBlackHoleAtFullChargePullsAndHurtsButNotItsOwner() {
        // The hole lifts a few thousand falling blocks; their spawn lines are not echoed.
        standin.Log.echo = false;
        // The finally block turns echo back on even if an assertion fails, so later tests in the
        // run still echo.
        try {
            blackHole();
        } finally {
            standin.Log.echo = true;
        }
    }

    private static void blackHole() {
        Host host = HostSupport.withTechnique("tenshadows:star_rage_technique");
        ServerPlayer steve = host.player();
        LivingEntity zombie = zombie(host, 0, 64, 20);
        // Looks at a point 10 blocks ahead along z, toward the zombie standing at z 20.
        host.run("look 0 65.62 10");

        // Below full charge V does nothing and keeps the charge.
        host.run("key R down");
        host.tick(11);
        host.run("key V tap");
        host.tick(1);
        // 22 is below full charge, and V leaves it unspent. The extra 40 held ticks, at two a
        // tick, push the charge to its cap of 100.
        assertEquals(22, StarRageManager.getProgress(steve));
        host.tick(40);
        host.run("key R up");
        host.tick(1);
        assertEquals(100, StarRageManager.getProgress(steve));

        host.run("key V tap");
        host.tick(1);
        // At full charge V spends all of it. Within 6 ticks the zombie has been pulled closer or
        // has died, has lost health, and Steve is unhurt.
        assertEquals(0, StarRageManager.getProgress(steve));
        host.tick(6);
        assertTrue(zombie.getZ() < 19.0 || zombie.isDeadOrDying());
        assertTrue(zombie.getHealth() < 20.0F);
        assertEquals(20.0F, steve.getHealth());
        // The hole lives 240 ticks; ticking it out keeps it from outliving this host.
        host.tick(240);

        host.run("key R down");
        host.tick(51);
        host.run("key R up");
        host.tick(1);
        host.run("key V tap");
        host.tick(1);
        // The charge is rebuilt to 100 but the second V is refused. The charge stays unspent, and
        // Steve is told about the Maximum Gravity cooldown.
        assertEquals(100, StarRageManager.getProgress(steve));
        assertTrue(steve.getMessages().stream().anyMatch(m -> m.contains("Maximum Gravity cooldown")));
    }

    // ─── J33 Mythical Beast Amber ───

    @Test
    void amberBuffsForSixteenHundredTicksThenBurnsOutAndKillsAtEighteenHundred() {
        Host host = HostSupport.withTechnique("tenshadows:mythical_beast_amber_technique");
        ServerPlayer steve = host.player();
        host.run("key R tap");
        host.tick(1);

        assertTrue(MythicalBeastAmberManager.isActive(steve));
        // Amber multiplies speed by 6.8, giving 0.68, and attack speed by 2.25, giving 4.0 x 2.25
        // = 9.0. It also adds Strength and 20 absorption.
        assertEquals(0.1 * 6.8, speed(steve), 1e-9);
        assertEquals(4.0 * 2.25, steve.getAttribute(Attributes.ATTACK_SPEED).getValue(), 1e-9);
        assertTrue(steve.hasEffect(MobEffects.DAMAGE_BOOST));
        assertEquals(20.0F, steve.getAbsorptionAmount());
        // A second press does not restart the timer.
        host.run("key R tap");

        // Counting from the tap: 1 + 1598 = 1599 ticks still has the speed modifier. Two ticks
        // later, at 1601, the buff and Strength are gone and the dying phase has begun.
        host.tick(1598);
        assertTrue(steve.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(AMBER_SPEED));
        host.tick(2);
        assertFalse(steve.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(AMBER_SPEED));
        assertFalse(steve.hasEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(MythicalBeastAmberManager.isDyingAmber(steve));
        assertTrue(steve.isAlive());

        // 1601 + 200 = 1801 ticks after the tap Steve is dead, and Amber no longer counts as
        // active.
        host.tick(200);
        assertTrue(steve.isDeadOrDying());
        assertFalse(MythicalBeastAmberManager.isActive(steve));
    }

    @Test
    void amberMeleeHitCallsLightningOnTheTarget() {
        Host host = HostSupport.withTechnique("tenshadows:mythical_beast_amber_technique");
        LivingEntity zombie = zombie(host, 0, 64, 2);
        host.run("look " + zombie.getId());
        // The same attack before R gives no lightning, which ties the bolt to Amber.
        String before = host.run("attack " + zombie.getId());
        assertFalse(before.contains("lightning_bolt"));

        host.run("key R tap");
        // Past the first hit's invulnerability.
        host.tick(12);
        String hit = host.run("attack " + zombie.getId());
        // The bolt is spawned at the zombie's position, 0 64 2.
        assertTrue(hit.contains("minecraft:lightning_bolt at 0.00 64.00 2."), hit);
        // Strength I: 1 + 3.
        assertTrue(hit.contains("Zombie 4.0 player"), hit);
        // Logging out clears the Amber, which is kept by Steve's UUID.
        ServerPlayer steve = host.player();
        host.run("leave");
        assertFalse(MythicalBeastAmberManager.isActive(steve));
    }

    // ─── J34 Soul Dismantle ───

    @Test
    void soulDismantleTakesEightSoulThenRefusesForOneHundredTicks() {
        Host host = HostSupport.withTechnique("tenshadows:soul_dismantle_technique");
        LivingEntity zombie = zombie(host, 0, 64, 4);
        // Nothing looked at: nothing happens and no cooldown starts.
        host.run("look 0 100 0");
        host.run("key V tap");
        host.tick(1);
        // A zero value shows the miss never wrote the next-use tick, so no cooldown started.
        assertEquals(0L, host.player().getPersistentData().getLong("TenShadowsNextSoulDismantleTick"));

        host.run("look " + zombie.getId());
        host.run("key V tap");
        host.tick(1);
        // One use takes 8 from the zombie's 15 soul.
        assertEquals(15.0F - 8.0F, SoulManager.getSoul(zombie));

        host.run("key V tap");
        host.tick(98);
        // This press is refused, and the last one is allowed: the first use stored its tick plus
        // 100. The presses handled 1 and 99 ticks later fall inside that, and the press 100 ticks
        // later is allowed.
        host.run("key V tap");
        host.tick(1);
        assertEquals(7.0F, SoulManager.getSoul(zombie));
        host.run("key V tap");
        host.tick(1);
        // 7 - 8 ends at 0, so soul does not go below zero here.
        assertEquals(0.0F, SoulManager.getSoul(zombie));
    }

    @Test
    void soulDismantleCooldownIsFiftyWithSixEyes() {
        Host host = HostSupport.withTechnique("tenshadows:soul_dismantle_technique");
        host.run("give tenshadows:six_eyes_technique");
        host.run("use");
        host.tick(45);
        LivingEntity zombie = zombie(host, 0, 64, 4);
        host.run("look " + zombie.getId());
        host.run("key V tap");
        host.tick(1);

        long now = host.level().getGameTime();
        // The stored value is read just after the tick that used the technique. It equals that
        // tick plus 50 when Six Eyes is held, half the usual 100.
        assertEquals(now + 50, host.player().getPersistentData().getLong("TenShadowsNextSoulDismantleTick"));
    }

    // ─── J35 Paralysing Gaze ───

    @Test
    void paralysingGazeHoldsTheTargetStillWhileStrainRisesAndReleaseLowersIt() {
        Host host = HostSupport.withTechnique("tenshadows:paralysing_gaze_technique");
        ServerPlayer steve = host.player();
        LivingEntity zombie = zombie(host, 0, 64, 4);

        // Held at nothing, the gaze never starts.
        host.run("look 0 100 0");
        host.run("key V down");
        host.tick(5);
        // Five held ticks at the sky leave strain at 0, since no target was found.
        assertEquals(0, ParalysingGazeManager.getStrain(steve));

        host.run("look " + zombie.getId());
        host.tick(11);
        // One a tick from the tick after the client found the target.
        assertEquals(10, ParalysingGazeManager.getStrain(steve));
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        host.run("damage " + zombie.getId() + " 1 " + steve.getId());
        host.tick(1);
        // The damaged zombie stays at exactly z 4.0, so the gaze cancels knockback as well as
        // walking.
        assertEquals(4.0, zombie.getZ(), 1e-9);

        host.run("key V up");
        host.tick(1);
        int strain = ParalysingGazeManager.getStrain(steve);
        host.tick(5);
        // After release, strain falls one a tick: 5 ticks take off 5.
        assertEquals(strain - 5, ParalysingGazeManager.getStrain(steve));
    }

    @Test
    void paralysingGazeOverloadsAtOneHundredAndCallsTheMissileFistsUser() {
        Host host = HostSupport.withTechnique("tenshadows:paralysing_gaze_technique");
        ServerPlayer steve = host.player();
        HostSupport.join(host, "Alex");
        host.run("as Alex");
        HostSupport.drink(host, "tenshadows:missile_fists_technique");
        host.run("as Steve");
        LivingEntity zombie = zombie(host, 0, 64, 4);
        host.run("look " + zombie.getId());
        host.run("key V down");
        host.tick(1);

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            // Each tick's output is kept so the overload sound can be found in whichever tick
            // played it.
            out.append(host.run("tick"));
        }
        // One tick to find the target and 100 more at one a tick reach the cap of 100.
        assertEquals(100, ParalysingGazeManager.getStrain(steve));
        assertTrue(out.toString().contains("sound tenshadows:paralysing_gaze_overload"));
        assertTrue(steve.getMessages().stream().anyMatch(m -> m.contains("I CANT HOLD HER FOR LONG!")));

        host.tick(40);
        // Forty ticks after overload, Steve's message calls on Alex, the player holding Missile
        // Fists, by name.
        assertTrue(steve.getMessages().stream().anyMatch(m -> m.contains("Alex DO IT NOW! KILL THEM!!!")));
        // Full strain hurts the holder once a second.
        assertTrue(steve.getHealth() < 20.0F);
        // The hold is released and ticked once so the gaze does not go on after the test.
        host.run("key V up");
        host.tick(1);
    }
}

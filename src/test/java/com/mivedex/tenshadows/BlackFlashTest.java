/*
 * Drives a Host world through key presses, commands and ticks, then checks the mod's behaviour by
 * searching the text the host prints and by reading persistent data, soul values, attributes and
 * positions. The helpers build the command strings and the expected log lines, so each test
 * compares against exactly what the host would print. Several tests tick on after their last check
 * so that missiles, barrages or the delayed Black Flash sound finish inside their own host. Log
 * echo is turned off once for the whole class, but lines are still recorded and one test reads
 * them back.
 */
package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.network.PhantomCommandC2SPacket;
import com.mivedex.tenshadows.common.util.SoulManager;
import com.mivedex.tenshadows.common.util.ZonedInManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J36 Missile Fists, J37 Black Sparks Chosen, J38 Black Flash, J39 Soul, J40 Effects; the Missile
 * Fists cooldown refusals and the Zoned In reward lockout. Black Flashes come only from Black
 * Sparks' guarantee, so no outcome here rests on a roll; hits that could roll are not measured.
 */
class BlackFlashTest {

    /**
     * Keys read straight from the player's persistent tag. Each cooldown key holds the game time
     * from which its move is accepted again, and the guarantee key holds a boolean.
     */
    private static final String JAB_CD = "TenShadowsMissileJabCd";
    private static final String HOOK_CD = "TenShadowsMissileHookCd";
    private static final String UPPERCUT_CD = "TenShadowsMissileUppercutCd";
    private static final String GUARANTEE = "TenShadowsBlackSparksChosenGuaranteed";

    @BeforeAll
    static void quiet() {
        // Only echoing stops: Log.lines still collects output, which the test without any
        // technique depends on.
        Log.echo = false;
    }

    private static LivingEntity zombie(Host host, double x, double y, double z) {
        // The cast holds because a zombie is always a LivingEntity.
        return (LivingEntity) HostSupport.summon(host, "minecraft:zombie", x, y, z);
    }

    /** Taps a key and runs the tick in which the client sends it; returns what both printed. */
    private static String press(Host host, String key) {
        // Joining with a newline lets one contains check match a line from either the key command
        // or the tick.
        return host.run("key " + key) + "\n" + host.run("tick 1");
    }

    private static String zonedGiven(Host host) {
        // The printed level is one above the amplifier: Sugar Rush is added with amplifier 0 and
        // its log line reads "sugar_rush 1 for 2400".
        return "effect " + host.player().getId() + " tenshadows:zoned 1 for " + ZonedInManager.DURATION_TICKS;
    }

    private static String blackFlashOn(Host host, LivingEntity target) {
        // The player's attack damage is 1; a Black Flash makes it 2.5.
        return "hurt " + target.getId() + " Zombie 2.5 player by " + host.player().getId();
    }

    /** V arms Black Sparks' guarantee, then a melee hit on the target; returns what the hit printed. */
    private static String guaranteedHit(Host host, LivingEntity target) {
        // The press output is discarded; only the attack's output is returned, so a check cannot
        // be satisfied by something the V tick printed.
        press(host, "V");
        return host.run("attack " + target.getId());
    }

    // ─── J36 Missile Fists ───

    @Test
    void missileJabHookAndUppercutStrikeTheMobAimedAt() {
        Host host = HostSupport.withTechnique("tenshadows:missile_fists_technique");

        LivingEntity jabbed = zombie(host, 0, 64, 6);
        // Aiming at the zombie matters because Missile Fists strikes the mob being looked at.
        host.run("look " + jabbed.getId());
        assertTrue(press(host, "R").contains("particles minecraft:end_rod"));
        // The jab target stands 6 blocks away, so the hurt line comes in the following ticks
        // rather than in the press tick.
        assertTrue(host.run("tick 5").contains("hurt " + jabbed.getId() + " Zombie"));
        host.run("kill " + jabbed.getId());

        // The hook pushes its target to the player's left: Steve faces +Z, so toward +X.
        LivingEntity hooked = zombie(host, 0, 64, 3);
        host.run("look " + hooked.getId());
        // At 3 blocks the hook lands within the press tick itself.
        assertTrue(press(host, "V").contains("hurt " + hooked.getId() + " Zombie"));
        host.tick(5);
        // From x 0, the push must carry it more than 2 blocks along +X within 5 ticks.
        assertTrue(hooked.getX() > 2.0, "hooked to x " + hooked.getX());
        host.run("kill " + hooked.getId());

        LivingEntity lifted = zombie(host, 0, 64, 2);
        host.run("look " + lifted.getId());
        assertTrue(press(host, "G").contains("hurt " + lifted.getId() + " Zombie"));
        host.tick(3);
        // Spawned at y 64, it must be above 66 three ticks after the uppercut.
        assertTrue(lifted.getY() > 66.0, "uppercut to y " + lifted.getY());
        host.tick(70);  // no missile is left in flight for the next host
    }

    @Test
    void missileBarrageLiftsTheCasterRainsMissilesFromTick80AndReleasesAfter180() {
        Host host = HostSupport.withTechnique("tenshadows:missile_fists_technique");
        ServerPlayer steve = host.player();

        assertTrue(press(host, "B").contains("sound tenshadows:jinichi_ranta_creator_store"));
        host.tick(16);
        // Seventeen ticks after the press (one in press, sixteen here), the caster hovers at
        // exactly y 114 with gravity off.
        assertEquals(114.0, steve.getY(), 1e-6);
        assertTrue(steve.isNoGravity());
        // B again during its 3600-tick cooldown starts nothing.
        assertFalse(press(host, "B").contains("jinichi_ranta"));

        // Game ticks since the press: 1 + 16 + 60 = 77, before tick 80, so no explosion yet; the
        // next 100 reach tick 177 and must include one.
        assertFalse(host.run("tick 60").contains("explosion at"));
        assertTrue(host.run("tick 100").contains("explosion at"));
        host.tick(10);
        // At tick 187, past 180, gravity is back and Slow Falling softens the drop.
        assertFalse(steve.isNoGravity());
        assertTrue(steve.hasEffect(MobEffects.SLOW_FALLING));
        host.tick(50);  // the last missiles expire, so no barrage outlives this host
    }

    @Test
    void missileBarrageCasterWhoLogsOutInTheAirRejoinsWithGravity() {
        Host host = HostSupport.withTechnique("tenshadows:missile_fists_technique");
        press(host, "B");
        host.tick(16);
        // Leaving while hovering and rejoining must not keep the no-gravity flag.
        host.run("leave");
        host.tick(1);
        host.run("join Steve");
        assertFalse(host.player().isNoGravity());
    }

    @Test
    void missileMovesAreRefusedUntilTheirOwnCooldownsEnd() {
        Host host = HostSupport.withTechnique("tenshadows:missile_fists_technique");
        CompoundTag data = host.player().getPersistentData();

        host.run("key R");
        host.run("key V");
        host.run("key G");
        host.tick(1);
        // The cooldowns are measured from t, the game time read after the tick in which all three
        // keys were handled.
        long t = host.level().getGameTime();
        assertEquals(t + 80, data.getLong(JAB_CD));
        assertEquals(t + 80, data.getLong(HOOK_CD));
        assertEquals(t + 200, data.getLong(UPPERCUT_CD));

        // After 78 more ticks the next tick runs at t + 79, one short of the jab and hook
        // cooldowns, so all three keys are refused and no value changes.
        host.tick(78);
        host.run("key R");
        host.run("key V");
        host.run("key G");
        assertFalse(host.run("tick 1").contains("particles minecraft:end_rod"));
        assertEquals(t + 80, data.getLong(JAB_CD));
        assertEquals(t + 80, data.getLong(HOOK_CD));
        assertEquals(t + 200, data.getLong(UPPERCUT_CD));

        // This tick reaches t + 80, so the jab is accepted and its new cooldown is t + 80 + 80 = t
        // + 160.
        assertTrue(press(host, "R").contains("particles minecraft:end_rod"));
        assertEquals(t + 160, data.getLong(JAB_CD));
        host.tick(70);  // the unaimed jab expires in the air, not in the next host
    }

    // ─── J37 Black Sparks Chosen ───

    @Test
    void blackSparksVMakesTheNextHitABlackFlashOnce() {
        Host host = HostSupport.withTechnique("tenshadows:black_sparks_chosen_technique");
        LivingEntity target = zombie(host, 0, 64, 2);

        assertTrue(press(host, "V").contains("actionbar Steve: Black Sparks Chosen: your next hit will Black Flash."));
        assertTrue(host.player().getPersistentData().getBoolean(GUARANTEE));
        assertTrue(host.run("attack " + target.getId()).contains(blackFlashOn(host, target)));
        // The guarantee is spent by the hit, so only one Black Flash follows each V.
        assertFalse(host.player().getPersistentData().getBoolean(GUARANTEE));
        // Twenty-one ticks let the Kokusen sound, due twenty ticks after the hit, play inside this
        // host.
        host.tick(21);
    }

    @Test
    void techniqueCommandsFromAPlayerWithoutTheTechniqueDoNothing() {
        // A plain Host grants no technique.
        Host host = new Host();
        CompoundTag data = host.player().getPersistentData();

        // Remembering the log size limits the check to lines printed after this point.
        int from = Log.lines().size();
        // Sends every integer command id from MISSILE_JAB through BLACK_SPARKS_CHOSEN_GUARANTEE,
        // inclusive.
        for (int command = PhantomCommandC2SPacket.MISSILE_JAB; command <= PhantomCommandC2SPacket.BLACK_SPARKS_CHOSEN_GUARANTEE; command++) {
            ModNetwork.CHANNEL.send(new PhantomCommandC2SPacket(command), PacketDistributor.SERVER.noArg());
        }
        host.tick(1);
        String out = String.join("\n", Log.lines().subList(from, Log.lines().size()));
        // The packet reaches the server and is handled, so the silence that follows comes from the
        // server refusing the player, not from a lost packet.
        assertTrue(out.contains("packet PhantomCommandC2SPacket handled by the server from Steve"));
        assertFalse(out.contains("actionbar"));
        assertFalse(out.contains("particles"));
        assertFalse(data.getBoolean(GUARANTEE));
        assertFalse(data.contains(JAB_CD) || data.contains(HOOK_CD) || data.contains(UPPERCUT_CD));
    }

    // ─── J38 Black Flash ───

    @Test
    void blackFlashMultipliesPushesHurtsTheSoulAndSoundsKokusenTwentyTicksLater() {
        Host host = HostSupport.withTechnique("tenshadows:black_sparks_chosen_technique");
        LivingEntity target = zombie(host, 0, 64, 2);
        host.tick(1);
        // A zombie's 20 max health gives it 15 soul.
        assertEquals(15.0F, SoulManager.getSoul(target));

        String hit = guaranteedHit(host, target);
        assertTrue(hit.contains(blackFlashOn(host, target)));
        assertTrue(hit.contains("sound tenshadows:black_flash_impact"));
        assertTrue(hit.contains("packet BlackFlashImpactS2CPacket handled by the client of Steve"));
        // The Black Flash takes 2 soul, leaving 15 − 2 = 13.
        assertEquals(13.0F, SoulManager.getSoul(target));

        // The Kokusen sound is absent for 19 ticks and present within the next 2, so it plays on
        // the twentieth or twenty-first tick after the hit.
        assertFalse(host.run("tick 19").contains("black_flash_kokusen"));
        assertTrue(host.run("tick 2").contains("sound tenshadows:black_flash_kokusen"));
        // Starting at z 2, the push must carry it past z 8.
        assertTrue(target.getZ() > 8.0, "pushed to z " + target.getZ());
    }

    @Test
    void zonedInIsGrantedByTheFirstBlackFlashAfter6000TicksWithoutOne() {
        Host host = HostSupport.withTechnique("tenshadows:black_sparks_chosen_technique");
        LivingEntity target = zombie(host, 0, 64, 2);

        // No Black Flash has come before, so the first one is rewarded.
        String first = guaranteedHit(host, target);
        assertTrue(first.contains(zonedGiven(host)));
        assertTrue(first.contains("client sound play tenshadows:remember"));

        host.tick(3000);
        // Only 3001 ticks after the rewarded hit (3000 plus the press tick), still locked out.
        assertFalse(guaranteedHit(host, target).contains(zonedGiven(host)));
        // 6002 ticks after the rewarded one, but only 3001 after the last: the lockout runs from
        // the latest Black Flash.
        host.tick(3000);
        String third = guaranteedHit(host, target);
        assertFalse(third.contains(zonedGiven(host)));
        assertFalse(third.contains("tenshadows:remember"));

        // Lockout − 1 ticks plus the press tick puts the fourth hit exactly REWARD_LOCKOUT_TICKS
        // after the third, which is enough to be rewarded again.
        host.tick(ZonedInManager.REWARD_LOCKOUT_TICKS - 1);
        assertTrue(guaranteedHit(host, target).contains(zonedGiven(host)));
        host.tick(21);
    }

    // ─── J39 Soul ───

    @Test
    void soulIsThreeQuartersOfMaxHealthPlusFourPerSoulReinforcement() {
        Host host = new Host();
        ServerPlayer steve = host.player();
        LivingEntity mob = zombie(host, 3, 64, 3);
        host.tick(1);
        // Zombie: 20 × 0.75 = 15; Steve also has 20 health, so he also starts at 15.
        assertEquals(15.0F, SoulManager.getMaxSoul(mob));
        assertEquals(15.0F, SoulManager.getSoul(steve));

        host.run("give tenshadows:soul_reinforce");
        host.run("use");
        host.tick(45);
        // One Soul Reinforcement adds 4 to both the maximum and the current soul: 15 + 4 = 19.
        assertEquals(19.0F, SoulManager.getMaxSoul(steve));
        assertEquals(19.0F, SoulManager.getSoul(steve));

        // The maximum follows max health: 24 × 0.75 + 4.
        host.run("give tenshadows:cursed_energy_reinforce");
        host.run("use");
        host.tick(45);
        assertEquals(22.0F, SoulManager.getMaxSoul(steve));
    }

    @Test
    void soulDamageToZeroKillsAMobWhoseHealthIsFull() {
        Host host = HostSupport.withTechnique("tenshadows:soul_dismantle_technique");
        LivingEntity mob = zombie(host, 0, 64, 4);
        host.run("look " + mob.getId());

        press(host, "V");
        // V takes 8 soul, 15 → 7, and leaves health untouched at 20.
        assertEquals(7.0F, SoulManager.getSoul(mob));
        assertEquals(20.0F, mob.getHealth());
        // A hundred ticks match Soul Dismantle's cooldown, so the second V is accepted.
        host.tick(100);
        // A second 8 would take the soul from 7 below zero, which kills the mob at full health
        // with a genericKill death.
        assertTrue(press(host, "V").contains("death " + mob.getId() + " Zombie genericKill"));
        assertFalse(mob.isAlive());
    }

    // ─── J40 Effects ───

    @Test
    void sugarRushRaisesSpeedByHalfWhileItLasts() {
        Host host = HostSupport.withTechnique("tenshadows:sugar_manipulation_technique");
        ServerPlayer steve = host.player();
        double base = steve.getAttribute(Attributes.MOVEMENT_SPEED).getValue();

        assertTrue(press(host, "R").contains("effect " + steve.getId() + " tenshadows:sugar_rush 1 for 2400"));
        // The 1.5 factor applies as soon as the effect is added during the press tick.
        assertEquals(base * 1.5, steve.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        // With the press tick already spent, 2400 more ticks outlast the 2400-tick effect, so the
        // speed returns to its base value.
        host.tick(2400);
        assertEquals(base, steve.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
    }
}

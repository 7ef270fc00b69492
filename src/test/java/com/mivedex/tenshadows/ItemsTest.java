package com.mivedex.tenshadows;

import com.mivedex.tenshadows.client.ClientTenShadowsState;
import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.registry.ModEffects;
import com.mivedex.tenshadows.common.util.ConfiscationManager;
import com.mivedex.tenshadows.common.util.SoulManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J5–J12: the mod's items, used through the host as a player would. */
class ItemsTest {

    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("tenshadows", path));
    }

    private static void drink(Host host, String path) {
        HostSupport.drink(host, "tenshadows:" + path);
    }

    /** The main-hand stack's name and tooltip lines, as the host's tooltip command prints them. */
    private static List<String> tooltip(Host host) {
        // Every line the tooltip command prints is taken to begin with "tooltip "; that prefix is
        // cut so the lines compare against the raw text.
        return host.run("tooltip").lines().map(line -> line.substring("tooltip ".length())).toList();
    }

    /** J5 */
    @Test
    void orbGrantsTenShadowsAfterFortyTwoTicksAndIsConsumed() {
        Host host = new Host();
        host.run("give tenshadows:cursed_technique_orb");
        host.run("use");
        // One tick short of the drink: the flag must still be unset, so the grant lands exactly on
        // the 42nd tick.
        host.tick(41);
        assertFalse(HostSupport.data(host.player()).hasTenShadows());

        host.tick(1);
        assertTrue(HostSupport.data(host.player()).hasTenShadows());
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertTrue(host.player().getMessages().stream().anyMatch(m -> m.contains("Ten Shadows")));
        // The client copy must be updated too, not only the server data.
        assertTrue(ClientTenShadowsState.hasTenShadows());
    }

    /** J5: another technique blocks the orb, and the orb stays in the hand. */
    @Test
    void orbIsBlockedAndKeptWhenAnotherTechniqueIsHeld() {
        Host host = HostSupport.withTechnique("tenshadows:star_rage_technique");
        drink(host, "cursed_technique_orb");

        assertFalse(HostSupport.data(host.player()).hasTenShadows());
        // A refused orb is neither consumed nor reduced: still the orb, count 1.
        assertTrue(host.player().getMainHandItem().is(item("cursed_technique_orb")));
        assertEquals(1, host.player().getMainHandItem().getCount());
    }

    /** J6: each technique item sets its own flag on a player with none. */
    @Test
    void eachTechniqueItemGrantsItsOwnFlag() {
        // Insertion order keeps failures reported in the listed order.
        Map<String, Predicate<ITenShadowsData>> flags = new LinkedHashMap<>();
        flags.put("cursed_speech_technique", ITenShadowsData::hasCursedSpeech);
        flags.put("extinguishment_technique", ITenShadowsData::hasExtinguishment);
        flags.put("sugar_manipulation_technique", ITenShadowsData::hasSugarManipulation);
        flags.put("painkillers_technique", ITenShadowsData::hasPainkillers);
        flags.put("boogie_woogie_technique", ITenShadowsData::hasBoogieWoogie);
        flags.put("projection_sorcery_technique", ITenShadowsData::hasProjectionSorcery);
        flags.put("explosive_flesh_technique", ITenShadowsData::hasExplosiveFlesh);
        flags.put("infinity_technique", ITenShadowsData::hasInfinity);
        flags.put("star_rage_technique", ITenShadowsData::hasStarRage);
        flags.put("mythical_beast_amber_technique", ITenShadowsData::hasMythicalBeastAmber);
        flags.put("soul_dismantle_technique", ITenShadowsData::hasSoulDismantle);
        flags.put("paralysing_gaze_technique", ITenShadowsData::hasParalysingGaze);
        flags.put("missile_fists_technique", ITenShadowsData::hasMissileFists);
        flags.put("black_sparks_chosen_technique", ITenShadowsData::hasBlackSparksChosen);

        flags.forEach((path, flag) -> {
            // A fresh host for each item, so an earlier grant cannot refuse a later one.
            Host host = HostSupport.withTechnique("tenshadows:" + path);
            ITenShadowsData data = HostSupport.data(host.player());
            assertTrue(flag.test(data), path);
            // Only its own flag: ConfiscationManager's mask has exactly one bit.
            assertEquals(1, Integer.bitCount(ConfiscationManager.getTechniqueMask(host.player())), path);
            assertTrue(host.player().getMainHandItem().isEmpty(), path);
        });
    }

    /** J6: the tooltip names the grade and describes the technique. */
    @Test
    void techniqueTooltipsShowGradeAndDescription() {
        Host host = new Host();
        Map<String, String[]> gradeAndWord = new LinkedHashMap<>();
        gradeAndWord.put("cursed_speech_technique", new String[] {"Grade 2", "Speak"});
        gradeAndWord.put("sugar_manipulation_technique", new String[] {"Grade 2", "sugar"});
        gradeAndWord.put("star_rage_technique", new String[] {"Special Grade", "black hole"});

        // Tooltip lines are name, grade, description; exactly three are expected.
        gradeAndWord.forEach((path, expected) -> {
            host.run("give tenshadows:" + path);
            List<String> lines = tooltip(host);
            assertEquals(3, lines.size(), path + ": " + lines);
            // The grade must directly follow the §6 formatting code.
            assertTrue(lines.get(1).endsWith("Grade: §6" + expected[0]), path + ": " + lines);
            assertTrue(lines.get(2).contains(expected[1]), path + ": " + lines);
        });
    }

    /** Rule: the exclusivity test of the two hand-written technique items refuses a player with another technique. */
    @Test
    void techniqueItemRefusedWhenAnotherTechniqueIsHeld() {
        Host host = HostSupport.withTechnique("tenshadows:infinity_technique");

        // Infinity is held, so both items are refused and stay whole in the hand.
        drink(host, "star_rage_technique");
        assertFalse(HostSupport.data(host.player()).hasStarRage());
        assertEquals(1, host.player().getMainHandItem().getCount());

        drink(host, "sugar_manipulation_technique");
        assertFalse(HostSupport.data(host.player()).hasSugarManipulation());
        assertEquals(1, host.player().getMainHandItem().getCount());
    }

    /** Rule: Six Eyes is left out of the exclusivity test, and a second Six Eyes item is kept. */
    @Test
    void sixEyesNeitherBlocksNorStacks() {
        Host host = HostSupport.withTechnique("tenshadows:six_eyes_technique");
        // Six Eyes does not count as another technique, so Painkillers is still granted.
        drink(host, "painkillers_technique");
        assertTrue(HostSupport.data(host.player()).hasPainkillers());

        drink(host, "six_eyes_technique");
        // The second Six Eyes item is not consumed.
        assertTrue(host.player().getMainHandItem().is(item("six_eyes_technique")));
    }

    /** J7: Six Eyes beside Ten Shadows; the running wolf cooldown is halved (rounded up). */
    @Test
    void sixEyesJoinsAnotherTechniqueAndHalvesPendingCooldowns() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        // First R summons the dogs, second dismisses them, which starts the 300-tick cooldown.
        host.run("key R");
        host.tick(1);
        host.run("key R");
        host.tick(1);
        long before = HostSupport.data(host.player()).getNextWolfSummonTick();
        assertEquals(host.level().getGameTime() + 300, before);

        drink(host, "six_eyes_technique");
        long now = host.level().getGameTime();
        ITenShadowsData data = HostSupport.data(host.player());
        assertTrue(data.hasSixEyes());
        assertTrue(data.hasTenShadows());
        // Remaining ticks r become (r + 1) / 2, halving rounded up: 257 left becomes 129.
        assertEquals(now + (before - now + 1) / 2, data.getNextWolfSummonTick());
        assertTrue(ClientTenShadowsState.hasSixEyes());
    }

    /** J8: the screen lists the held techniques; a click takes Ten Shadows away with its dogs and cooldowns. */
    @Test
    void confiscationRemovesTheClickedTechnique() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        host.run("key R");
        host.tick(1);
        drink(host, "six_eyes_technique");
        host.run("key RIGHT");
        host.tick(1);
        // One step right moves the selection to index 1, so the reset to 0 after confiscation is
        // visible.
        assertEquals(1, HostSupport.data(host.player()).getSelectedShikigami());
        assertEquals(2, host.level().getEntitiesOfClass(LivingEntity.class, host.player().getBoundingBox().inflate(16),
                e -> ForgeRegistries.ENTITY_TYPES.getKey(e.getType()).getPath().equals("divine_dog")).size());

        host.run("give tenshadows:cursed_technique_confiscation");
        host.run("use");
        String screen = host.run("screen");
        // The screen labels Ten Shadows "Ten Mobs"; the click below uses that label.
        assertTrue(screen.contains("\"Ten Mobs\""), screen);
        assertTrue(screen.contains("\"Six Eyes\""), screen);
        assertTrue(screen.contains("\"Cancel\""), screen);
        // One button per held technique plus Cancel.
        assertEquals(3, screen.lines().filter(l -> l.startsWith("button")).count(), screen);

        String out = host.run("click Ten Mobs");
        // Each of the two dogs is reported by its own "removed" line.
        assertEquals(2, out.lines().filter(l -> l.matches("removed \\d+ tenshadows:divine_dog .*")).count(), out);
        ITenShadowsData data = HostSupport.data(host.player());
        assertFalse(data.hasTenShadows());
        assertTrue(data.hasSixEyes());
        assertEquals(0L, data.getNextWolfSummonTick());
        assertEquals(0, data.getSelectedShikigami());
        assertFalse(ClientTenShadowsState.hasTenShadows());
        // The screen closes after the click.
        assertTrue(host.run("screen").contains("screen none"));
    }

    /** J9: +4 max health that survives respawn and relog; +4 max soul. */
    @Test
    void reinforceItemsRaiseMaxHealthAndSoul() {
        Host host = new Host();
        // 20 health minus 6 leaves 14; the reinforce adds 4 to both maximum and current health,
        // giving 24 and 18.
        host.run("damage Steve 6");
        drink(host, "cursed_energy_reinforce");
        assertEquals(24.0F, host.player().getMaxHealth());
        assertEquals(18.0F, host.player().getHealth());
        assertTrue(host.player().getMainHandItem().isEmpty());

        // The bonus must be reapplied to the respawned and the relogged player entity.
        host.run("respawn");
        host.tick(1);
        assertEquals(24.0F, host.player().getMaxHealth());
        host.run("leave");
        host.run("join Steve");
        host.tick(1);
        assertEquals(24.0F, host.player().getMaxHealth());

        // 10 of 18 soul: +4 on the soul as it was, within the new maximum of 22.
        SoulManager.setSoul(host.player(), 10.0F);
        drink(host, "soul_reinforce");
        // Max soul is three quarters of max health plus the item's 4: 24 × 0.75 = 18, then 22.
        assertEquals(24.0F * 0.75F + 4.0F, SoulManager.getMaxSoul(host.player()));
        assertEquals(14.0F, SoulManager.getSoul(host.player()));
    }

    /** J10: the potion gives Zoned, and a new cooldown is divided by 2.25 (300 → 134). */
    @Test
    void zonedPotionGivesZonedAndShortensNewCooldowns() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        drink(host, "zoned_potion");
        assertTrue(host.player().hasEffect(ModEffects.ZONED.getHolder().get()));
        assertTrue(host.player().getMainHandItem().isEmpty());

        host.run("key R");
        host.tick(1);
        host.run("key R");
        host.tick(1);
        // 300 / 2.25 = 133.33, rounded up to 134.
        assertEquals(host.level().getGameTime() + 134, HostSupport.data(host.player()).getNextWolfSummonTick());
    }

    /** J11: every fourth katana hit takes 6 soul; hits with another item are not counted. */
    @Test
    void splitSoulKatanaTakesSoulEveryFourthHit() {
        Host host = new Host();
        // A warden's large health keeps it alive through all seven hits.
        Entity warden = HostSupport.summon(host, "minecraft:warden", 2, 64, 0);
        LivingEntity target = (LivingEntity) warden;
        float maxSoul = SoulManager.getMaxSoul(target);

        // Three hits with dirt count for nothing.
        host.run("give minecraft:dirt");
        // Only Black Flash soul loss is subtracted, so the dirt hits show they add no count.
        float expected = maxSoul;
        for (int i = 0; i < 3; i++) {
            expected -= hit(host, target);
        }
        host.run("give tenshadows:split_soul_katana");
        for (int i = 1; i <= 4; i++) {
            expected -= hit(host, target);
            // The first three katana hits must take only Black Flash soul; the fourth is checked
            // below for the extra 6.
            if (i < 4) {
                assertEquals(expected, SoulManager.getSoul(target), 0.001F, "hit " + i);
            }
        }
        assertEquals(expected - 6.0F, SoulManager.getSoul(target), 0.001F);
    }

    /**
     * One melee hit; returns the soul the hit took through a Black Flash (2), which a plain hit may
     * roll, so the katana's own share can be told apart.
     */
    private static float hit(Host host, LivingEntity target) {
        float health = target.getHealth();
        // Expected plain damage: 8 with the katana, 1 otherwise; a larger health drop is taken as
        // a Black Flash worth 2 soul.
        float damage = host.player().getMainHandItem().is(item("split_soul_katana")) ? 8.0F : 1.0F;
        host.run("attack " + target.getId());
        // 20 ticks lets the target's post-hit invulnerability run out, so every hit lands in full.
        host.tick(20);
        return health - target.getHealth() > damage + 0.01F ? 2.0F : 0.0F;
    }

    /** J12: the first holder stamps the card; the name, tooltip and HUD card panel show it; a later holder changes nothing. */
    @Test
    void studentIdCardIsStampedByItsFirstHolder() {
        Host host = HostSupport.withTechnique("tenshadows:boogie_woogie_technique");
        host.run("give tenshadows:student_id_card");
        // A tick in the holder's inventory stamps the card.
        host.tick(1);
        ItemStack card = host.player().getMainHandItem();
        List<String> lines = tooltip(host);
        assertEquals("Steve's Student Id Card", lines.get(0));
        assertTrue(lines.contains("§fOwner: §bSteve"), lines.toString());
        assertTrue(lines.contains("§fTechnique: §dBoogie Woogie"), lines.toString());
        assertTrue(lines.contains("§fGrade: §6Grade 1"), lines.toString());
        String frame = host.run("frame");
        assertTrue(frame.contains("Name: Steve") && frame.contains("CT: Boogie Woogie") && frame.contains("Grade: Grade 1"), frame);

        ServerPlayer alex = HostSupport.join(host, "Alex");
        // The same stamped stack moves to Alex, not a new card.
        alex.setItemInHand(InteractionHand.MAIN_HAND, card);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick(1);
        host.run("as Alex");
        lines = tooltip(host);
        // Alex holding it changes neither the owner name nor the technique.
        assertEquals("Steve's Student Id Card", lines.get(0));
        assertTrue(lines.contains("§fTechnique: §dBoogie Woogie"), lines.toString());

        // Alex, left with Kurayami alone (won while out of reach when Ten Shadows was confiscated), stamps a new card with it.
        HostSupport.data(alex).setKurayami(true);
        // "give" targets the player the console acts as, now Alex, so this is a fresh unstamped
        // card.
        host.run("give tenshadows:student_id_card");
        host.tick(1);
        assertTrue(tooltip(host).contains("§fTechnique: §dKurayami"));
    }
}

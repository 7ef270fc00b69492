/*
 * Drives a Host through its text commands ("key", "tick", "frame", "attack", "give", "leave",
 * "join") and checks the client-side output it prints. That output covers the powers HUD, the
 * Black Flash screen flash and camera shake, music play and stop lines, Projection afterimages and
 * FOV, the Paralysing Gaze billboard, and the mod's entity renderers. Each test builds its own
 * Host, often through HostSupport.withTechnique, and presses keys with press. It then reads one
 * "frame" dump and searches it with plain substring checks or the small parsers below. Afterimages
 * and Projection freezes can outlive a host, so tests clear or tick them out around their own
 * checks.
 */
package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.network.ModNetwork;
import com.mivedex.tenshadows.common.network.ProjectionAfterimageS2CPacket;
import com.mivedex.tenshadows.common.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J41-J46, the client: HUD, Black Flash on screen, music, Projection visuals, the gaze billboard, entity renderers. */
class ClientTest {

    /**
     * The first group is the FOV the frame used and the second is the player's own modifier, so
     * "frame fov 1.18 (base 1.0)" parses to {1.18, 1.0}. Each group is any run of non-space
     * characters, so the whole match breaks if the print format gains spaces.
     */
    private static final Pattern FOV = Pattern.compile("frame fov (\\S+) \\(base (\\S+)\\)");
    /**
     * Only the start of the afterimage draw line, matched by substring.
     * anAfterimageIsDrawnWhereThePlayerStood quotes it and appends ".* at (\S+) " to read the
     * first coordinate that follows.
     */
    private static final String AFTERIMAGE = "frame draw entity_translucent_emissive minecraft:textures/entity/player";
    /**
     * The gaze tests append the quad count, scale, position and alpha to this path and match the
     * whole string exactly. Any change in number formatting breaks them.
     */
    private static final String GAZE_EYES = "tenshadows:textures/gui/paralysing_gaze_eyes.png";
    /**
     * This fill line is the only marker the Black Flash test uses for the screen flash: present
     * right after an impact, gone 30 ticks later.
     */
    private static final String FLASH = "frame fill 0 0 427 240";

    @BeforeAll
    static void quiet() {
        // Set once before any test in this class runs. The flag is shared, so its value here also
        // applies to every later host in the same run.
        Log.echo = false;
    }

    /**
     * The key alone is only queued; the extra tick lets the server act on it before the caller
     * reads a frame. Both outputs are returned, joined by a newline, for callers that check what
     * the press printed.
     */
    private static String press(Host host, String key) {
        String out = host.run("key " + key);
        return out + "\n" + host.run("tick 1");
    }

    /** The FOV the frame used and the player's own FOV modifier, as printed by the frame. */
    private static float[] fov(String frame) {
        Matcher m = FOV.matcher(frame);
        // Fails with the whole frame as the message when no FOV line was printed, instead of a
        // group() exception on the next line.
        assertTrue(m.find(), frame);
        return new float[] {Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2))};
    }

    /** Afterimages age one step each time the player is drawn and live 22 draws: this clears any left by earlier hosts. */
    private static void clearAfterimages(Host host) {
        // The count must match the afterimage lifetime. If that lifetime grows, this loop must
        // grow with it, or stale images from an earlier host can satisfy a later AFTERIMAGE check.
        for (int i = 0; i < 22; i++) {
            host.run("frame");
        }
    }

    private static long soulHearts(String frame) {
        // Each drawn heart, full or half, is one blit line, so this counts hearts, not soul
        // points. Soul 15 gives 7 full hearts plus 1 half heart, which is 8 lines.
        return frame.lines().filter(l -> l.startsWith("frame blit tenshadows:textures/gui/soul_heart.png")).count();
    }

    /**
     * Scans every entity in the host level and returns the first live instance of the class. The
     * isAlive check skips an entity that was just killed but is still listed. It throws
     * AssertionError naming the class when none is found, so a failed summon fails the test
     * clearly.
     */
    private static <T extends Entity> T first(Host host, Class<T> type) {
        for (Entity e : host.level().getAllEntities()) {
            if (type.isInstance(e) && e.isAlive()) {
                return type.cast(e);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // J41 HUD

    @Test
    void powersPanelShowsTheTechniqueWithItsSyncedCooldown() {
        Host host = HostSupport.withTechnique("tenshadows:sugar_manipulation_technique");
        String frame = host.run("frame");
        assertTrue(frame.contains("Sugar Manipulation [Grade 2]"), frame);
        assertTrue(frame.contains("F - Create Cake Ready"), frame);

        // The press spends the cake; the panel must then show the cooldown synced from the server,
        // not a client-side guess.
        press(host, "F");
        // The server's 280-tick cake cooldown reaches the panel through the sync packet.
        assertTrue(host.run("frame").contains("F - Create Cake 14.0s"));
        // The panel shows ticks divided by 20: 280 / 20 = 14.0s, and 20 ticks later 260 / 20 =
        // 13.0s.
        host.tick(20);
        assertTrue(host.run("frame").contains("F - Create Cake 13.0s"));
    }

    @Test
    void uCollapsesThePanelAndASecondPressRestoresIt() {
        Host host = HostSupport.withTechnique("tenshadows:star_rage_technique");
        // The first U press collapses the panel to its "[U] Powers" header and hides the
        // technique's name line.
        press(host, "U");
        String collapsed = host.run("frame");
        assertTrue(collapsed.contains("[U] Powers"), collapsed);
        assertFalse(collapsed.contains("Star Rage"), collapsed);

        press(host, "U");
        String open = host.run("frame");
        assertTrue(open.contains("Star Rage [Special Grade]"), open);
        // Reopening shows the full page again, including the charge line, which reads 0% because R
        // was never held.
        assertTrue(open.contains("Density 0%"), open);
    }

    @Test
    void iSwapsToTheSixEyesPageOnlyBesideAnotherTechnique() {
        Host host = HostSupport.withTechnique("tenshadows:sugar_manipulation_technique");
        // Without Six Eyes the press is ignored.
        press(host, "I");
        String noSixEyes = host.run("frame");
        assertTrue(noSixEyes.contains("Sugar Manipulation"), noSixEyes);
        assertFalse(noSixEyes.contains("I - Swap"), noSixEyes);

        host.run("give tenshadows:six_eyes_technique");
        host.run("use");
        // The same give, use and 45-tick wait is used in CombatTechniquesTest to add Six Eyes
        // before it is relied on.
        host.tick(45);
        String technique = host.run("frame");
        assertTrue(technique.contains("Sugar Manipulation"), technique);
        assertTrue(technique.contains("I - Swap Six Eyes / technique UI"), technique);

        press(host, "I");
        String sixEyes = host.run("frame");
        assertTrue(sixEyes.contains("Six Eyes [Special Grade]"), sixEyes);
        assertFalse(sixEyes.contains("Sugar Manipulation"), sixEyes);
        press(host, "I");
        assertTrue(host.run("frame").contains("Sugar Manipulation"));
    }

    @Test
    void sixEyesAloneShowsItsOwnPageWithNoSwap() {
        Host host = HostSupport.withTechnique("tenshadows:six_eyes_technique");
        press(host, "I");
        String frame = host.run("frame");
        assertTrue(frame.contains("Six Eyes [Special Grade]"), frame);
        assertFalse(frame.contains("I - Swap"), frame);
    }

    @Test
    void soulHeartsFollowTheSyncedSoul() {
        Host host = new Host();
        // The one tick lets the synced soul value reach the client before the hearts are drawn.
        host.tick(1);
        String frame = host.run("frame");
        // Soul 15 of 15: seven full hearts and a half one.
        assertEquals(8, soulHearts(frame));
        // Pins the exact position, size and texture offset of one heart, so a moved or resized
        // heart row fails here even when the count is right.
        assertTrue(frame.contains("soul_heart.png at 178 181 size 9 9 uv 9 0"), frame);

        host.run("give tenshadows:soul_reinforce");
        host.run("use");
        host.tick(45);
        // After the reinforce item is used and 45 ticks pass, the raised soul draws 10 hearts
        // instead of 8.
        assertEquals(10, soulHearts(host.run("frame")));
    }

    @Test
    void tenShadowsSelectorShowsTheSelectionItsTamingAndTheActiveDogs() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        assertTrue(host.run("frame").contains("Selected: Divine Wolves [Tamed]"));

        // Two RIGHT presses step the selector from Divine Wolves to Electric Phantom. The untamed
        // shikigami still shows its F skill label.
        press(host, "RIGHT");
        press(host, "RIGHT");
        String phantom = host.run("frame");
        assertTrue(phantom.contains("Selected: Electric Phantom [Untamed]"), phantom);
        assertTrue(phantom.contains("F - Electric Dive"), phantom);

        // Two LEFT presses return to Divine Wolves, and R summons them. The Active line then lists
        // each dog's health as 100/100.
        press(host, "LEFT");
        press(host, "LEFT");
        press(host, "R");
        String dogs = host.run("frame");
        assertTrue(dogs.contains("Active: Divine Wolves [100/100, 100/100]"), dogs);
    }

    @Test
    void studentIdCardPanelShowsTheStampedCardWhileHeldInEitherHand() {
        Host host = HostSupport.withTechnique("tenshadows:star_rage_technique");
        assertFalse(host.run("frame").contains("JUJUTSU HIGH ID"));

        host.run("give tenshadows:student_id_card");
        host.tick(1);
        String held = host.run("frame");
        assertTrue(held.contains("JUJUTSU HIGH ID"), held);
        assertTrue(held.contains("Name: Steve"), held);
        assertTrue(held.contains("CT: Star Rage"), held);
        assertTrue(held.contains("Grade: Special Grade"), held);

        ItemStack card = host.player().getMainHandItem();
        // Moves the same stack to the off hand, with the main hand emptied, so the panel must come
        // from the off hand alone. The is() check confirms that the moved stack really is the
        // card.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player().setItemInHand(InteractionHand.OFF_HAND, card);
        host.tick(1);
        assertTrue(card.is(ModItems.STUDENT_ID_CARD.get()));
        assertTrue(host.run("frame").contains("CT: Star Rage"));
    }

    // J42 Black Flash on screen

    @Test
    void blackFlashFlashesShakesTheCameraAndPlaysRememberOnlyWithTheZonedReward() {
        Host host = HostSupport.withTechnique("tenshadows:black_sparks_chosen_technique");
        Entity zombie = HostSupport.summon(host, "minecraft:zombie", 2, 64, 0);
        // A camera line with zero yaw, pitch and roll is the no-shake baseline that the hit must
        // break and the 30-tick wait must restore.
        assertTrue(host.run("frame").contains("frame camera yaw 0.0 pitch 0.0 roll 0.0"));

        press(host, "V");
        String hit = host.run("attack " + zombie.getId());
        // The impact packet, the flash and the track all follow from one attack command. The track
        // line is searched in the attack output itself, not in a later tick.
        assertTrue(hit.contains("packet BlackFlashImpactS2CPacket handled"), hit);
        assertTrue(hit.contains("client sound play tenshadows:remember music looping"), hit);
        String frame = host.run("frame");
        assertTrue(frame.contains(FLASH), frame);
        assertFalse(frame.contains("frame camera yaw 0.0 pitch 0.0 roll 0.0"), frame);

        host.tick(30);
        String after = host.run("frame");
        assertFalse(after.contains(FLASH), after);
        assertTrue(after.contains("frame camera yaw 0.0 pitch 0.0 roll 0.0"), after);

        // A second Black Flash inside the reward lockout flashes again without the track.
        press(host, "V");
        // Same V press and attack as before. The packet and flash repeat, and the only difference
        // checked is the missing track.
        String again = host.run("attack " + zombie.getId());
        assertTrue(again.contains("packet BlackFlashImpactS2CPacket handled"), again);
        assertFalse(again.contains("tenshadows:remember"), again);
        assertTrue(host.run("frame").contains(FLASH));
    }

    // J43 music

    @Test
    void mainMenuTrackPlaysWithNoWorldAndTheNormalTrackOnReturn() {
        Host host = new Host();
        host.tick(1);
        // "leave" drops the world. The next tick must start the menu track, and a frame then
        // prints "frame no world" instead of drawing anything.
        host.run("leave");
        String menu = host.run("tick 1");
        assertTrue(menu.contains("client sound play tenshadows:main_menu_ost music"), menu);
        assertTrue(host.run("frame").contains("frame no world"));

        host.run("join Steve");
        // On rejoin the normal playlist starts at its first track, and the menu track is stopped
        // only after a fade, which the 85-tick wait covers.
        String back = host.run("tick 1");
        assertTrue(back.contains("client sound play tenshadows:normal_ost_thousand music"), back);
        // The menu track fades out and stops.
        assertTrue(host.run("tick 85").contains("client sound stop tenshadows:main_menu_ost"));
    }

    @Test
    void normalPlaylistCrossfadesToTheNextTrack() {
        Host host = new Host();
        host.tick(1);
        // Leaving and rejoining restarts the playlist from its first track, so the tick counts
        // below are measured from a known start.
        host.run("leave");
        host.tick(1);
        host.run("join Steve");
        host.tick(1);
        // The first track (2089 ticks) hands over 100 ticks before its end.
        assertFalse(host.run("tick 1980").contains("normal_ost_curse_womb"));
        // Counting from the join: 1 + 1980 = 1981 ticks is before the handover at 2089 - 100 =
        // 1989, and 1981 + 20 = 2001 is past it.
        assertTrue(host.run("tick 20").contains("client sound play tenshadows:normal_ost_curse_womb music"));
    }

    @Test
    void aTrackTheSoundEngineStopsIsFollowedByTheNext() {
        Host host = new Host();
        host.tick(1);
        // A sound reload stops every sound without a fade of its own.
        Minecraft.getInstance().getSoundManager().stop();
        // Only the shared prefix normal_ost is matched, since the track that follows a stop is not
        // pinned here.
        assertTrue(host.run("tick 1").contains("client sound play tenshadows:normal_ost"));
    }

    @Test
    void kurayamiOstPlaysWhileALiveKurayamiIsNear() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        // LEFT from the Divine Dogs wraps round to Kurayami.
        press(host, "LEFT");
        Entity zombie = HostSupport.summon(host, "minecraft:zombie", 6, 64, 0);
        host.run("look " + zombie.getId());
        // R performs the Kurayami summon at the zombie being looked at. The intro track appears
        // within the next 85 ticks.
        press(host, "R");
        String ritual = host.run("tick 85");
        assertTrue(ritual.contains("client sound play tenshadows:kurayami_ost_intro music"), ritual);

        host.run("kill " + first(host, KurayamiEntity.class).getId());
        // Killing the live Kurayami brings back the normal track within two ticks.
        assertTrue(host.run("tick 2").contains("client sound play tenshadows:normal_ost_thousand music"));
    }

    @Test
    void projectionCombatTrackPlaysInAFightAndEndsAfterTheTargetDies() {
        Host host = HostSupport.withTechnique("tenshadows:projection_sorcery_technique");
        Entity zombie = HostSupport.summon(host, "minecraft:zombie", 2, 64, 0);
        // The attack puts the Projection user in a fight, and the next tick starts the combat
        // track.
        host.run("attack " + zombie.getId());
        assertTrue(host.run("tick 1").contains("client sound play tenshadows:projection_combat_ost music"));

        host.run("kill " + zombie.getId());
        // The track outlasts the fight by an 80-tick grace.
        assertFalse(host.run("tick 60").contains("client sound play tenshadows:normal_ost"));
        assertTrue(host.run("tick 40").contains("client sound play tenshadows:normal_ost_thousand music"));
    }

    // J44 Projection visuals

    @Test
    void projectionHoldDrawsAfterimagesAndPinsTheFov() {
        Host host = HostSupport.withTechnique("tenshadows:projection_sorcery_technique");
        clearAfterimages(host);
        // R holds Projection and W moves. Six ticks give the hold time to raise speed and leave
        // afterimages.
        host.run("key R down");
        host.run("key W down");
        host.tick(6);
        String held = host.run("frame");
        assertTrue(held.contains(AFTERIMAGE), held);
        float[] fov = fov(held);
        // The speed boost would widen the view; the hold keeps it at 1.
        assertTrue(fov[1] > 1.0F, held);
        assertEquals(1.0F, fov[0]);

        host.run("key R up");
        host.run("key W up");
        host.tick(1);
        float[] released = fov(host.run("frame"));
        // After release the frame uses the player's modifier unchanged.
        assertEquals(released[1], released[0]);
        // Let the frame stop that follows a release end: the freeze is kept by the player's UUID.
        host.tick(30);
    }

    @Test
    void projectionHoldStandingStillLeavesNoAfterimage() {
        Host host = HostSupport.withTechnique("tenshadows:projection_sorcery_technique");
        clearAfterimages(host);
        host.run("key R down");
        // R alone, with no W, keeps the player still, so no afterimage is left.
        host.tick(6);
        assertFalse(host.run("frame").contains(AFTERIMAGE));
        host.run("key R up");
        host.tick(30);
    }

    @Test
    void afterimagePacketLeavesAnAfterimageOfThePlayer() {
        Host host = new Host();
        clearAfterimages(host);
        host.tick(1);
        // Sends the packet straight to the player's own client with the player's own id, with no
        // technique involved, so only the packet path is tested.
        ModNetwork.CHANNEL.send(new ProjectionAfterimageS2CPacket(host.player().getId()),
                PacketDistributor.PLAYER.with(host.player()));
        assertTrue(host.run("frame").contains(AFTERIMAGE));
    }

    @Test
    void anAfterimageIsDrawnWhereThePlayerStood() {
        Host host = new Host();
        clearAfterimages(host);
        // Alex is moved to x 10 so his afterimage must be drawn where he stands, not where Steve
        // stands.
        Entity alex = HostSupport.join(host, "Alex");
        host.run("as Alex");
        host.run("tp 10 64 0");
        host.run("as Steve");
        host.tick(1);
        ModNetwork.CHANNEL.send(new ProjectionAfterimageS2CPacket(alex.getId()), PacketDistributor.PLAYER.with(host.player()));
        String frame = host.run("frame");
        Matcher at = Pattern.compile(Pattern.quote(AFTERIMAGE) + ".* at (\\S+) ").matcher(frame);
        assertTrue(at.find(), frame);
        // Seen from Steve's eye at 0 65.62 0, Alex's afterimage stands about ten blocks away.
        assertEquals(10.0, Double.parseDouble(at.group(1)), 2.0, frame);
    }

    @Test
    void amberWidensTheFovWhileActive() {
        Host host = HostSupport.withTechnique("tenshadows:mythical_beast_amber_technique");
        // The unmodified FOV is 1.0 before R; while Amber is active it is widened to 1.18.
        assertEquals(1.0F, fov(host.run("frame"))[0]);
        press(host, "R");
        String frame = host.run("frame");
        assertEquals(1.18F, fov(frame)[0], 0.001F);
        assertTrue(frame.contains("State - Active"), frame);
    }

    // J45 Paralysing Gaze billboard

    @Test
    void gazeBillboardHangsOverTheHeldTargetAndFadesOnRelease() {
        Host host = HostSupport.withTechnique("tenshadows:paralysing_gaze_technique");
        Entity zombie = HostSupport.summon(host, "minecraft:zombie", 6, 64, 0);
        host.run("look " + zombie.getId());
        host.run("key V down");
        // Six ticks in, the billboard is half faded in (alpha 127) and Strain reads 6%. Six more
        // ticks reach full alpha 255.
        host.tick(6);
        String held = host.run("frame");
        // Centred on the zombie, 0.75 above its head (eye 65.62, head 65.95).
        assertTrue(held.contains(GAZE_EYES + " quads 1 scale 1.00 at 6.00 1.08 0.00 alpha 127"), held);
        assertTrue(held.contains("Strain 6%"), held);
        host.tick(6);
        assertTrue(host.run("frame").contains(GAZE_EYES + " quads 1 scale 1.00 at 6.00 1.08 0.00 alpha 255"));

        host.run("key V up");
        // Twelve ticks after V is released, the billboard has faded out and is no longer drawn.
        host.tick(12);
        assertFalse(host.run("frame").contains(GAZE_EYES));
    }

    @Test
    void gazeHeldAtNothingDrawsNoBillboardAndSendsNoStart() {
        Host host = HostSupport.withTechnique("tenshadows:paralysing_gaze_technique");
        HostSupport.summon(host, "minecraft:zombie", 6, 64, 0);
        // The view points away from the zombie, so the hold finds no target.
        host.run("look 0 90 20");
        host.run("key V down");
        String ticks = host.run("tick 6");
        // The tick output carries no start packet, so the server never hears of a gaze; V is
        // released afterwards so the hold does not carry on.
        assertFalse(ticks.contains("PhantomCommandC2SPacket"), ticks);
        assertFalse(host.run("frame").contains(GAZE_EYES));
        host.run("key V up");
        host.tick(1);
    }

    // J46 entity renderers

    @Test
    void eachModEntityInViewIsDrawnByItsRendererWithItsTexture() {
        Host host = new Host();
        String[][] expected = {
                {"divine_dog", "DivineDogRenderer", "tenshadows:textures/entity/divine_dog/black_wolf.png"},
                {"rabbit_escape", "RabbitEscapeRenderer", "tenshadows:textures/entity/rabbit_escape/shadow_rabbit.png"},
                {"electric_phantom", "ElectricPhantomRenderer", "tenshadows:textures/entity/electric_phantom/electric_phantom.png"},
                {"toad", "ToadRenderer", "minecraft:textures/entity/frog/temperate_frog.png"},
                {"restoration_horse", "RestorationHorseRenderer", "tenshadows:textures/entity/restoration_horse/restoration_horse.png"},
                {"raging_hoglin", "RagingHoglinRenderer", "tenshadows:textures/entity/raging_hoglin/raging_hoglin.png"},
                {"kurayami", "KurayamiRenderer", "minecraft:textures/entity/warden/warden.png"},
        };
        int[] ids = new int[expected.length];
        for (int i = 0; i < expected.length; i++) {
            // x = 4i - 12 puts the seven entities at -12, -8, ..., 12, four blocks apart in a row
            // at z 5, so each is in view and identifiable by id.
            ids[i] = HostSupport.summon(host, "tenshadows:" + expected[i][0], 4 * i - 12, 64, 5).getId();
        }
        String frame = host.run("frame");
        for (int i = 0; i < expected.length; i++) {
            String line = "frame entity " + ids[i] + " tenshadows:" + expected[i][0] + " " + expected[i][1]
                    + " texture " + expected[i][2];
            assertTrue(frame.contains(line), line + "\n" + frame);
            // Only this mod's own textures are also checked for a cutout draw and for a
            // "(missing)" marker. Vanilla textures such as the frog and warden skip these checks.
            if (expected[i][2].startsWith("tenshadows:")) {
                assertTrue(frame.contains("frame draw entity_cutout_no_cull " + expected[i][2] + " "), frame);
                String texture = expected[i][2];
                assertFalse(frame.lines().anyMatch(l -> l.contains(texture) && l.endsWith("(missing)")), frame);
            }
        }
    }

    @Test
    void divineDogsAreDrawnByVariantAndTotalityLarger() {
        Host host = HostSupport.withTechnique("tenshadows:cursed_technique_orb");
        // R summons the pair; one is drawn with the black texture and one with the white, both
        // with shadow 0.55.
        press(host, "R");
        String pair = host.run("frame");
        assertTrue(pair.contains("texture tenshadows:textures/entity/divine_dog/black_wolf.png shadow 0.55"), pair);
        assertTrue(pair.contains("texture tenshadows:textures/entity/divine_dog/white_wolf.png shadow 0.55"), pair);

        host.run("kill " + first(host, DivineDogEntity.class).getId());
        // Twenty-five ticks after one dog dies, the survivor is drawn with the Totality texture, a
        // 0.85 shadow and a scale of 1.45.
        host.tick(25);
        String totality = host.run("frame");
        assertTrue(totality.contains("texture tenshadows:textures/entity/divine_dog/wolf_totality.png shadow 0.85"), totality);
        assertTrue(totality.contains("wolf_totality.png quads 60 scale 1.45"), totality);
        // The killed dog is gone and the survivor became Totality.
        assertFalse(totality.contains("white_wolf.png") || totality.contains("black_wolf.png"), totality);
    }
}

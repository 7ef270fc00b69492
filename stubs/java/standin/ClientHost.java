// Stand-in client of the host: boots the client side, mirrors the local player, ticks, takes keys, prints frames and screens.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.lwjgl.glfw.GLFW;

public final class ClientHost {
    /**
     * Every frame here renders with partial tick 1.0. The game passes the fraction of the tick
     * elapsed, between 0 and 1, so interpolated positions here always sit at the latest tick.
     */
    private static final float PARTIAL_TICK = 1.0F;
    private static final double RENDER_DISTANCE = 128.0D;
    private static final LayeredDraw HUD = new LayeredDraw();
    private static final List<KeyMapping> TAPPED = new ArrayList<>();
    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();
    static {
        KEYS.put("R", GLFW.GLFW_KEY_R);
        KEYS.put("F", GLFW.GLFW_KEY_F);
        KEYS.put("G", GLFW.GLFW_KEY_G);
        KEYS.put("H", GLFW.GLFW_KEY_H);
        KEYS.put("V", GLFW.GLFW_KEY_V);
        KEYS.put("B", GLFW.GLFW_KEY_B);
        KEYS.put("U", GLFW.GLFW_KEY_U);
        KEYS.put("I", GLFW.GLFW_KEY_I);
        KEYS.put("LEFT", GLFW.GLFW_KEY_LEFT);
        KEYS.put("RIGHT", GLFW.GLFW_KEY_RIGHT);
        KEYS.put("W", GLFW.GLFW_KEY_W);
        KEYS.put("A", GLFW.GLFW_KEY_A);
        KEYS.put("S", GLFW.GLFW_KEY_S);
        KEYS.put("D", GLFW.GLFW_KEY_D);
    }
    private static Minecraft minecraft;
    private static ServerPlayer localSource;

    private ClientHost() {
    }

    /** Creates the client and posts the client registration events on the mod bus. */
    public static void boot() {
        minecraft = new Minecraft();
        Loader.MOD_BUS.post(new RegisterKeyMappingsEvent(minecraft.options));
        Loader.MOD_BUS.post(new EntityRenderersEvent.RegisterRenderers(minecraft.getEntityRenderDispatcher()));
        Loader.MOD_BUS.post(new AddGuiOverlayLayersEvent(HUD));
        Log.event("client registered " + (minecraft.options.keyMappings.length - 4) + " key mappings, "
                + minecraft.getEntityRenderDispatcher().rendererCount() + " renderers, " + HUD.size() + " hud layers");
        // The mods' mappings follow the four movement keys.
        KeyMapping[] mappings = minecraft.options.keyMappings;
        for (KeyMapping mapping : Arrays.copyOfRange(mappings, 4, mappings.length)) {
            String key = KEYS.entrySet().stream().filter(e -> e.getValue() == mapping.getDefaultKeyCode())
                    .map(Map.Entry::getKey).findFirst().orElse("key " + mapping.getDefaultKeyCode());
            String shown = Component.translatable(mapping.getName()).getString();
            Log.event("client key " + key + " " + mapping.getName() + " \"" + shown + "\""
                    + (shown.equals(mapping.getName()) ? " (missing)" : ""));
        }
    }

    /** The local player (a mirror of the server player) and the client view of its level exist from here. */
    public static void join(ServerPlayer player) {
        ClientLevel level = new ClientLevel(player.serverLevel());
        minecraft.level = level;
        minecraft.player = level.joinLocal(player);
        localSource = player;
        if (minecraft.screen != null) {
            minecraft.setScreen(null);
        }
        releaseKeys();
    }

    /** The local player logged out: no world on the client. */
    public static void leave() {
        if (minecraft.screen != null) {
            minecraft.setScreen(null);
        }
        releaseKeys();
        minecraft.player = null;
        minecraft.level = null;
        localSource = null;
    }

    /** One client tick: START, the mirrors follow the server, sounds tick, END (the mod reads its keys), taps end. */
    public static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (minecraft.level != null) {
            minecraft.level.tick();
        }
        minecraft.getSoundManager().tick();
        minecraft.getMusicManager().tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        for (KeyMapping key : TAPPED) {
            key.setDown(false);
        }
        TAPPED.clear();
        sendMovementInput();
    }

    /** Presses (tap: down for one client tick), holds (down) or releases (up) every mapping bound to the key by default. */
    public static void key(String key, String mode) {
        Integer code = KEYS.get(key.toUpperCase());
        if (code == null || !List.of("tap", "down", "up").contains(mode)) {
            Log.event("client unknown key " + key + " " + mode);
            return;
        }
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.getDefaultKeyCode() != code) {
                continue;
            }
            if (mode.equals("up")) {
                mapping.setDown(false);
                continue;
            }
            if (!mapping.isDown()) {
                mapping.click();
            }
            mapping.setDown(true);
            if (mode.equals("tap")) {
                TAPPED.add(mapping);
            }
        }
        sendMovementInput();
    }

    /** The held movement keys reach the server player as its forward (W +1, S -1) and strafe (A +1, D -1) input. */
    private static void sendMovementInput() {
        if (localSource == null) {
            return;
        }
        Options options = minecraft.options;
        // Key states go straight into the server player's forward and strafe input. In the game,
        // the client moves its own player and sends the result to the server in packets.
        localSource.zza = (options.keyUp.isDown() ? 1.0F : 0.0F) - (options.keyDown.isDown() ? 1.0F : 0.0F);
        localSource.xxa = (options.keyLeft.isDown() ? 1.0F : 0.0F) - (options.keyRight.isDown() ? 1.0F : 0.0F);
        if (minecraft.player != null) {
            minecraft.player.zza = localSource.zza;
            minecraft.player.xxa = localSource.xxa;
        }
    }

    /** One frame: FOV, camera angles, every entity in view through its renderer, the world stages, the HUD and the screen. */
    public static void frame() {
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null) {
            Log.event("frame no world");
        } else {
            Camera camera = minecraft.gameRenderer.getMainCamera();
            camera.setup(player);
            ComputeFovModifierEvent fov = new ComputeFovModifierEvent(player, player.getFieldOfViewModifier());
            MinecraftForge.EVENT_BUS.post(fov);
            Log.event(String.format("frame fov %.2f (base %.2f)", fov.getNewFovModifier(), fov.getFovModifier()));
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, PARTIAL_TICK,
                    camera.getYRot(), camera.getXRot(), 0.0F);
            MinecraftForge.EVENT_BUS.post(angles);
            camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
            Log.event(String.format("frame camera yaw %.1f pitch %.1f roll %.1f", camera.getYRot(), camera.getXRot(),
                    camera.getRoll()));

            EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
            dispatcher.prepare(camera);
            MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
            Vec3 eye = camera.getPosition();
            // Every entity gets full sky light and no block light here, where the game looks up
            // the light at each entity's position.
            int light = LightTexture.pack(0, 15);
            for (Entity entity : level.entitiesForRendering()) {
                // Entities are kept by distance alone, 128 blocks from the camera. The game culls
                // by its render-distance option and the view frustum, so entities behind the
                // camera still render here.
                if (entity.distanceToSqr(eye) > RENDER_DISTANCE * RENDER_DISTANCE) {
                    continue;
                }
                dispatcher.render(entity, entity.getX() - eye.x, entity.getY() - eye.y, entity.getZ() - eye.z,
                        entity.getYRot(), PARTIAL_TICK, new PoseStack(), buffers, light);
                buffers.endBatch();
            }
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, PARTIAL_TICK));
                buffers.endBatch();
            }
            HUD.render(new GuiGraphics(), DeltaTracker.of(PARTIAL_TICK));
        }
        if (minecraft.screen != null) {
            minecraft.screen.render(new GuiGraphics(), 0, 0, PARTIAL_TICK);
        }
    }

    /** Prints the open screen and its buttons. */
    public static void screen() {
        if (minecraft.screen == null) {
            Log.event("screen none");
            return;
        }
        Log.event("screen " + minecraft.screen.getClass().getSimpleName() + " \"" + minecraft.screen.getTitle().getString()
                + "\"" + (minecraft.screen.isPauseScreen() ? " pauses the game" : ""));
        for (Button button : minecraft.screen.children()) {
            Log.event(button.toString());
        }
    }

    /** Presses the open screen's button with this label. */
    public static void click(String label) {
        if (minecraft.screen == null) {
            Log.event("screen none");
            return;
        }
        for (Button button : minecraft.screen.children()) {
            if (button.getMessage().getString().equals(label)) {
                Log.event("click \"" + label + "\"");
                button.onPress();
                return;
            }
        }
        Log.event("screen has no button \"" + label + "\"");
    }

    private static void releaseKeys() {
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            mapping.setDown(false);
            while (mapping.consumeClick()) {
                // drop presses queued before the world changed
            }
        }
        TAPPED.clear();
        sendMovementInput();
    }
}

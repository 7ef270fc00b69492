/*
 * Registers the mod's client key bindings, entity renderers and one HUD overlay layer on the mod
 * event bus. The key mappings are kept in public static fields so other client code can poll them;
 * they stay null until registerKeys has run. The overlay layer calls four draw methods in a fixed
 * order, with the black flash last so its white fill lies over the HUD parts drawn before it in
 * the same layer.
 */
package com.mivedex.tenshadows.client;

import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "tenshadows", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {
    /**
     * Null until RegisterKeyMappingsEvent fires, so code reading these fields must not run before
     * key registration.
     */
    public static KeyMapping SUMMON_DIVINE_DOGS;
    public static KeyMapping SHIKIGAMI_UP;
    public static KeyMapping SHIKIGAMI_DOWN;
    public static KeyMapping ELECTRIC_DIVE;
    public static KeyMapping ELECTRIC_CARRY;
    public static KeyMapping TOAD_SPIT;
    public static KeyMapping TOAD_SLAM;
    public static KeyMapping PROJECTION_FRAME_PUNCH;
    public static KeyMapping TOGGLE_POWER_UI;
    public static KeyMapping SWAP_POWER_UI;

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Each mapping takes a translation key for its label, a default GLFW key the player can
        // rebind, and the shared category key that groups every binding here under one heading in
        // the controls screen.
        SUMMON_DIVINE_DOGS = new KeyMapping("key.tenshadows.summon_divine_dogs",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_R,
                "key.categories.tenshadows");
        // SHIKIGAMI_UP carries the previous_shikigami label on the left arrow, and SHIKIGAMI_DOWN
        // carries next_shikigami on the right arrow.
        SHIKIGAMI_UP = new KeyMapping("key.tenshadows.previous_shikigami",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_LEFT,
                "key.categories.tenshadows");
        SHIKIGAMI_DOWN = new KeyMapping("key.tenshadows.next_shikigami",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_RIGHT,
                "key.categories.tenshadows");
        ELECTRIC_DIVE = new KeyMapping("key.tenshadows.electric_dive",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_F,
                "key.categories.tenshadows");
        ELECTRIC_CARRY = new KeyMapping("key.tenshadows.electric_carry",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_G,
                "key.categories.tenshadows");
        TOAD_SPIT = new KeyMapping("key.tenshadows.toad_spit",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_H,
                "key.categories.tenshadows");
        TOAD_SLAM = new KeyMapping("key.tenshadows.toad_slam",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_V,
                "key.categories.tenshadows");
        PROJECTION_FRAME_PUNCH = new KeyMapping("key.tenshadows.projection_frame_punch",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_B,
                "key.categories.tenshadows");
        TOGGLE_POWER_UI = new KeyMapping("key.tenshadows.toggle_power_ui",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_U,
                "key.categories.tenshadows");
        SWAP_POWER_UI = new KeyMapping("key.tenshadows.swap_power_ui",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_I,
                "key.categories.tenshadows");
        // Building a KeyMapping is not enough on its own; only mappings passed to event.register
        // become part of the game's key options, so a new field needs both a construction and a
        // register call.
        event.register(SUMMON_DIVINE_DOGS);
        event.register(SHIKIGAMI_UP);
        event.register(SHIKIGAMI_DOWN);
        event.register(ELECTRIC_DIVE);
        event.register(ELECTRIC_CARRY);
        event.register(TOAD_SPIT);
        event.register(TOAD_SLAM);
        event.register(PROJECTION_FRAME_PUNCH);
        event.register(TOGGLE_POWER_UI);
        event.register(SWAP_POWER_UI);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity type gets a renderer factory that is called with the renderer provider
        // context. The ModEntities registry objects are resolved with get() here, so their entity
        // types must already be registered when this event fires.
        event.registerEntityRenderer(ModEntities.DIVINE_DOG.get(), DivineDogRenderer::new);
        event.registerEntityRenderer(ModEntities.RABBIT_ESCAPE.get(), RabbitEscapeRenderer::new);
        event.registerEntityRenderer(ModEntities.ELECTRIC_PHANTOM.get(), ElectricPhantomRenderer::new);
        event.registerEntityRenderer(ModEntities.TOAD.get(), ToadRenderer::new);
        event.registerEntityRenderer(ModEntities.RESTORATION_HORSE.get(), RestorationHorseRenderer::new);
        event.registerEntityRenderer(ModEntities.RAGING_HOGLIN.get(), RagingHoglinRenderer::new);
        event.registerEntityRenderer(ModEntities.KURAYAMI.get(), KurayamiRenderer::new);
    }

    @SubscribeEvent
    public static void addGuiLayers(AddGuiOverlayLayersEvent event) {
        // The layer is identified by the tenshadows:ten_shadows_selector resource location; the
        // lambda ignores the delta tracker and draws straight from the current client state.
        event.getLayeredDraw().add(
                ResourceLocation.fromNamespaceAndPath("tenshadows", "ten_shadows_selector"),
                (guiGraphics, deltaTracker) -> {
                    ClientForgeEvents.renderSoulHud(guiGraphics);
                    ClientForgeEvents.renderTenShadowsHud(guiGraphics);
                    ClientForgeEvents.renderStudentIdCard(guiGraphics);
                    // Placed last so the flash overlay covers the three HUD elements drawn above
                    // it in this layer.
                    ClientBlackFlashEffects.renderFlash(guiGraphics);
                }
        );
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: the renderer for each entity type (players by skin), and the camera orientation.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Quaternionf;
import standin.Log;

public class EntityRenderDispatcher {
    private final EntityModelSet models;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final PlayerRenderer widePlayerRenderer;
    private final PlayerRenderer slimPlayerRenderer;
    private Camera camera = new Camera();

    public EntityRenderDispatcher(EntityModelSet models) {
        this.models = models;
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        this.widePlayerRenderer = new PlayerRenderer(context, false);
        this.slimPlayerRenderer = new PlayerRenderer(context, true);
    }

    /**
     * Minecraft builds this map itself from the registered providers on each resource reload and
     * has no public register method; this stub lets callers fill it directly.
     */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        renderers.put(type, provider.create(new EntityRendererProvider.Context(models)));
    }

    public int rendererCount() {
        return renderers.size();
    }

    public void prepare(Camera camera) {
        this.camera = camera;
    }

    public Quaternionf cameraOrientation() {
        return camera.rotation();
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            PlayerRenderer renderer = player.getSkin().model() == PlayerSkin.Model.SLIM ? slimPlayerRenderer : widePlayerRenderer;
            return (EntityRenderer<? super T>) (EntityRenderer<?>) renderer;
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Draws the entity at x y z (camera-relative) and prints one frame line naming it, its renderer and its shadow. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Minecraft's dispatcher also draws the shadow, flames and hitboxes and logs nothing; this
        // stub only translates the pose and calls the renderer, then logs a frame line, and for a
        // type without a renderer it logs and returns.
        String name = "frame entity " + entity.getId() + " " + ForgeRegistries.ENTITY_TYPES.getKey(entity.getType());
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            Log.event(name + " (no renderer)");
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
        Log.event(String.format("%s %s texture %s shadow %.2f", name, renderer.getClass().getSimpleName(),
                renderer.getTextureLocation(entity), renderer.shadowRadius));
    }
}

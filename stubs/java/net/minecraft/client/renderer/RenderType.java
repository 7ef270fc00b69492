// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: names how a batch is drawn and with which texture.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Only a name and a texture here, compared by value; Minecraft's render types also fix shader,
 * blending and depth state.
 */
public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    public static RenderType outline(ResourceLocation texture) {
        return new RenderType("outline", texture);
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType t && t.name.equals(name) && Objects.equals(t.texture, texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return name;
    }
}

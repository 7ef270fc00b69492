// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: finds textures by id on the classpath.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, Boolean> known = new HashMap<>();

    /** True when assets/<namespace>/<path> is on the classpath. */
    public boolean exists(ResourceLocation id) {
        return known.computeIfAbsent(id, k -> TextureManager.class.getClassLoader()
                .getResource("assets/" + k.getNamespace() + "/" + k.getPath()) != null);
    }
}

// Stand-in for Minecraft's net.minecraft.client.resources.PlayerSkin: a player's skin texture and arm model.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    private static final String[] DEFAULT_SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    /** The default skin a player without a skin of its own gets, chosen by its UUID. */
    public static PlayerSkin defaultFor(UUID uuid) {
        int i = Math.floorMod(uuid.hashCode(), DEFAULT_SKINS.length * 2);
        Model model = i < DEFAULT_SKINS.length ? Model.SLIM : Model.WIDE;
        String path = "textures/entity/player/" + (model == Model.SLIM ? "slim/" : "wide/")
                + DEFAULT_SKINS[i % DEFAULT_SKINS.length] + ".png";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(path), model);
    }

    public enum Model {
        SLIM,
        WIDE
    }
}

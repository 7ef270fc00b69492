// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the player at this client's keyboard.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }
}

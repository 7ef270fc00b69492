// Stand-in for Minecraft's net.minecraft.world.BossEvent: a boss bar's name, progress, colour, style and flags.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component getName() { return name; }
    public void setName(Component name) { this.name = name; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }

    public BossEvent setDarkenScreen(boolean v) {
        darkenScreen = v;
        return this;
    }

    public BossEvent setPlayBossMusic(boolean v) {
        playBossMusic = v;
        return this;
    }

    public BossEvent setCreateWorldFog(boolean v) {
        createWorldFog = v;
        return this;
    }

    /**
     * Only PURPLE here; the game has seven colours.
     */
    public enum BossBarColor {
        PURPLE
    }

    /**
     * Only PROGRESS here; the game also has notched styles.
     */
    public enum BossBarOverlay {
        PROGRESS
    }
}

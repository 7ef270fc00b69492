// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: records strings, fills and blits (through the pose) as frame lines.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;
import standin.Log;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    /**
     * Nothing is drawn; this stub writes a log line with the position after the pose transform,
     * the colour without its alpha byte, and the text with formatting codes removed.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        Vector3f at = at(x, y);
        Log.event(String.format("frame text %d %d #%06X %s", Math.round(at.x), Math.round(at.y), color & 0xFFFFFF,
                Font.plain(text.getString())));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /**
     * Only logged; the corners are passed on as given.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = at(x1, y1);
        Vector3f b = at(x2, y2);
        Log.event(String.format("frame fill %d %d %d %d #%08X", Math.round(a.x), Math.round(a.y), Math.round(b.x),
                Math.round(b.y), color));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth,
            int textureHeight) {
        Vector3f a = at(x, y);
        Vector3f b = at(x + width, y + height);
        boolean found = Minecraft.getInstance().getTextureManager().exists(texture);
        Log.event(String.format("frame blit %s at %d %d size %d %d uv %d %d of %dx%d%s", texture, Math.round(a.x),
                Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y), (int) u, (int) v, textureWidth,
                textureHeight, found ? "" : " (missing)"));
    }

    private Vector3f at(int x, int y) {
        return pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
    }
}

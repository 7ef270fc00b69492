// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: hands out one vertex buffer per render type; a flushed batch is printed as a frame line.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import standin.Log;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return pending.computeIfAbsent(renderType, t -> new BufferBuilder());
        }

        /**
         * Logs the batch and flags a missing texture instead of drawing, unlike Minecraft's
         * endBatch, which draws the buffered vertices.
         */
        public void endBatch(RenderType renderType) {
            BufferBuilder buffer = pending.remove(renderType);
            if (buffer != null && !buffer.isEmpty()) {
                boolean found = Minecraft.getInstance().getTextureManager().exists(renderType.texture());
                Log.event("frame draw " + renderType + " " + renderType.texture() + " " + buffer.describe()
                        + (found ? "" : " (missing)"));
            }
        }

        public void endBatch() {
            for (RenderType type : pending.keySet().toArray(new RenderType[0])) {
                endBatch(type);
            }
        }
    }
}

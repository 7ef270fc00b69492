// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: a literal's text, or a translation from the en_us lang files (the key if there is none). */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }
}

// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a literal or translatable text.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Translations come from en_us lang files on the classpath, not the game's loaded language, and
 * equals compares only text and key, ignoring style and siblings.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override
    public String getString() {
        return text != null ? text : Lang.get(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key);
    }

    @Override
    public String toString() {
        return getString();
    }

    /** Every assets/<namespace>/lang/en_us.json found in the classpath directories, read once. */
    private static final class Lang {
        private static Map<String, String> map;
        private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

        static synchronized String get(String key) {
            if (map == null) {
                map = new HashMap<>();
                try {
                    Enumeration<URL> roots = MutableComponent.class.getClassLoader().getResources("assets");
                    while (roots.hasMoreElements()) {
                        URL root = roots.nextElement();
                        // Lang files inside jars are skipped; only directory roots are read.
                        if (!"file".equals(root.getProtocol())) continue;
                        try (Stream<Path> dirs = Files.list(Paths.get(root.toURI()))) {
                            for (Path ns : (Iterable<Path>) dirs::iterator) {
                                Path file = ns.resolve("lang/en_us.json");
                                if (Files.isRegularFile(file)) read(Files.newInputStream(file));
                            }
                        }
                    }
                } catch (Exception e) {
                    // no lang files: keys stay as they are
                }
            }
            return map.getOrDefault(key, key);
        }

        private static void read(InputStream in) throws IOException {
            try (in) {
                Matcher m = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) map.put(unescape(m.group(1)), unescape(m.group(2)));
            }
        }

        private static String unescape(String s) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '\\' || i + 1 >= s.length()) { sb.append(c); continue; }
                char n = s.charAt(++i);
                switch (n) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                    // Escapes such as \r, \b and \f come out as the bare letter, unlike a JSON
                    // parser.
                    default -> sb.append(n);
                }
            }
            return sb.toString();
        }
    }
}

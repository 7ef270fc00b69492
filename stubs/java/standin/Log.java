// Stand-in record of what happens in the world, printed by the host and read by tests.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Log {
    private static final List<String> LINES = new ArrayList<>();
    public static boolean echo = true;

    private Log() {
    }

    /** Records one line of what happened (a message, sound, particle, spawn, hurt, screen...). */
    public static void event(String line) {
        LINES.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    public static List<String> lines() {
        return LINES;
    }

    public static void clear() {
        LINES.clear();
    }
}

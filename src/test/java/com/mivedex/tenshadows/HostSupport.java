package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.capability.TenShadowsProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import standin.Host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared steps of the job tests: a player granted a technique by its item, summons, capability data. */
final class HostSupport {

    /**
     * The host's summon output is searched for "summoned <type> id <n>"; the captured number is
     * the new entity's id.
     */
    private static final Pattern SUMMONED = Pattern.compile("summoned \\S+ id (\\d+)");

    private HostSupport() {
    }

    /** A fresh host whose player drank the given technique item (give, use, the 42-tick drink). */
    static Host withTechnique(String item) {
        Host host = new Host();
        drink(host, item);
        host.tick(3);
        return host;
    }

    /** Gives the item to the player the console acts as, starts the held use and lets the 42-tick drink finish. */
    static void drink(Host host, String item) {
        host.run("give " + item);
        host.run("use");
        // 42 ticks is exactly the drink's length: J5 shows the grant has not happened after 41
        // ticks and has after 42.
        host.tick(42);
    }

    /** Summons an entity and returns it. */
    static Entity summon(Host host, String type, double x, double y, double z) {
        Matcher m = SUMMONED.matcher(host.run("summon " + type + " " + x + " " + y + " " + z));
        // find() accepts extra text around the match; with no match the test fails here instead of
        // looking up a missing id.
        if (!m.find()) {
            throw new AssertionError("nothing summoned: " + type);
        }
        return host.level().getEntity(Integer.parseInt(m.group(1)));
    }

    /** A second player logs in and is returned; {@code as <name>} hands him the client. */
    static ServerPlayer join(Host host, String name) {
        host.run("join " + name);
        return host.server().getPlayerList().getPlayers().stream()
                .filter(p -> p.getGameProfile().getName().equals(name)).findFirst().orElseThrow();
    }

    static ITenShadowsData data(Player player) {
        ITenShadowsData[] data = new ITenShadowsData[1];
        // The lambda cannot assign a local, so the result goes into a one-element array; an absent
        // capability leaves it null and fails below.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(d -> data[0] = d);
        if (data[0] == null) {
            throw new AssertionError("no technique data on " + player.getName().getString());
        }
        return data[0];
    }
}

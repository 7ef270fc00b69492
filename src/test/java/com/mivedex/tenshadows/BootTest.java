/*
 * Starts a Host, which loads the mod as the loader would, then checks that entities, effects,
 * sounds, the network channel and the mod's key mappings are registered. A second test reads the
 * creative tab's printed listing, one item per line after a header, and checks its count,
 * uniqueness and order.
 */
package com.mivedex.tenshadows;

import com.mivedex.tenshadows.common.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1 boot and J2 creative tab, through the host as the loader runs the mod. */
class BootTest {

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tenshadows", path);
    }

    @Test
    void bootRegistersTheModsContent() {
        new Host();
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(id("toad")));
        assertTrue(ForgeRegistries.MOB_EFFECTS.containsKey(id("zoned")));
        assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(id("abyss_summon")));
        assertNotNull(ModNetwork.CHANNEL);
        // Exactly ten key mappings carry the mod's key name prefix.
        assertEquals(10, Arrays.stream(Minecraft.getInstance().options.keyMappings)
                .filter(mapping -> mapping.getName().startsWith("key.tenshadows.")).count());
    }

    @Test
    void creativeTabListsTheTwentyTwoItemsInOrder() {
        String shown = new Host().run("creative");
        assertTrue(shown.startsWith("creative tab tenshadows:cursed_techniques \"Cursed Techniques\""), shown);
        // Skips the header line and takes the third space-separated word of each line, with the
        // namespace removed.
        List<String> ids = shown.lines().skip(1).map(line -> line.split(" ")[2].replace("tenshadows:", "")).toList();
        assertEquals(22, ids.size());
        // A distinct count equal to the size means no item appears twice.
        assertEquals(22, ids.stream().distinct().count());
        assertEquals("cursed_technique_orb", ids.get(0));
        assertEquals("split_soul_katana", ids.get(17));
        assertEquals("student_id_card", ids.get(21));
    }
}

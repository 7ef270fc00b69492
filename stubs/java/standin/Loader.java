// Stand-in for Forge's mod loader: reads mods.toml, constructs the @Mod class, registers its subscribers and fires registration.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class Loader {
    public static final IEventBus MOD_BUS = new EventBus("mod");

    private static final String[] VANILLA = {
            "net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType"};

    private static String modId;
    private static Object mod;

    private Loader() {
    }

    /** Loads the mod once per JVM; later calls do nothing. */
    public static synchronized void boot() {
        if (mod != null) {
            return;
        }
        try {
            for (String name : VANILLA) {
                Class.forName(name);
            }
            URL toml = Loader.class.getClassLoader().getResource("META-INF/mods.toml");
            if (toml == null) {
                throw new IllegalStateException("META-INF/mods.toml not found on the classpath");
            }
            // Only the first [[mods]] table is read, split at '=' with quotes dropped, whereas
            // Forge parses the full TOML and loads every listed mod.
            Map<String, String> info = readModsToml(toml);
            modId = info.get("modId");
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            List<String> classes = classNames(root);

            Class<?> modClass = null;
            for (String name : classes) {
                if (mentions(root, name, "Lnet/minecraftforge/fml/common/Mod;")) {
                    Class<?> c = Class.forName(name, false, Loader.class.getClassLoader());
                    Mod ann = c.getAnnotation(Mod.class);
                    if (ann != null && ann.value().equals(modId)) {
                        modClass = c;
                    }
                }
            }
            if (modClass == null) {
                throw new IllegalStateException("no @Mod(\"" + modId + "\") class under " + root);
            }
            mod = modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(MOD_BUS));
            Log.event("mod " + modId + " " + info.get("version") + " (" + info.get("displayName") + ") constructed: " + modClass.getName());

            String modPackage = modClass.getPackageName() + ".";
            for (String name : classes) {
                // Forge scans every class in the mod file and honours the annotation's Dist sides;
                // this stub takes only classes under the @Mod package and ignores the sides.
                if (!name.startsWith(modPackage) || !mentions(root, name, "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                    continue;
                }
                Class<?> c = Class.forName(name, false, Loader.class.getClassLoader());
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) {
                    continue;
                }
                boolean modBus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD;
                (modBus ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
                Log.event("subscriber " + c.getName() + " on the " + (modBus ? "mod" : "forge") + " bus");
            }

            // Forge posts RegisterEvent for every registry, while this stub posts it for these
            // five only.
            List<IForgeRegistry<?>> order = List.of(ForgeRegistries.SOUND_EVENTS, ForgeRegistries.MOB_EFFECTS, ForgeRegistries.ITEMS,
                    ForgeRegistries.ENTITY_TYPES, ForgeRegistries.CREATIVE_MODE_TABS);
            for (IForgeRegistry<?> registry : order) {
                MOD_BUS.post(new RegisterEvent(registry));
                Log.event("registry " + registry + ": " + countOwn(registry) + " " + modId + " entries, " + registry.getValues().size() + " in all");
            }
            MOD_BUS.post(new RegisterCapabilitiesEvent());
            Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
            MOD_BUS.post(new EntityAttributeCreationEvent(attributes));
            attributes.forEach(DefaultAttributes::put);
            Log.event("attributes for " + attributes.size() + " entity types");
            // Forge goes on to side-specific setup, inter-mod messaging and load-complete events;
            // this stub stops here.
            MOD_BUS.post(new FMLCommonSetupEvent());
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("mod loading failed", e);
        }
    }

    private static int countOwn(IForgeRegistry<?> registry) {
        int n = 0;
        for (Object v : registry.getValues()) {
            @SuppressWarnings("unchecked")
            ResourceLocation key = ((IForgeRegistry<Object>) registry).getKey(v);
            if (key.getNamespace().equals(modId)) {
                n++;
            }
        }
        return n;
    }

    /** The first [[mods]] table's keys (modId, version, displayName). */
    private static Map<String, String> readModsToml(URL toml) throws IOException {
        Map<String, String> info = new LinkedHashMap<>();
        String section = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.startsWith("[")) {
                    section = info.containsKey("modId") ? "done" : line;
                } else if (section.equals("[[mods]]") && line.contains("=")) {
                    String key = line.substring(0, line.indexOf('=')).trim();
                    String value = line.substring(line.indexOf('=') + 1).trim().replace("\"", "");
                    info.putIfAbsent(key, value);
                }
            }
        }
        if (!info.containsKey("modId")) {
            throw new IllegalStateException("mods.toml names no mod");
        }
        return info;
    }

    private static List<String> classNames(Path root) throws IOException {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                String rel = root.relativize(p).toString().replace('\\', '/').replace('/', '.');
                names.add(rel.substring(0, rel.length() - ".class".length()));
            });
        }
        names.sort(null);
        return names;
    }

    /** Whether the class file names the given type descriptor (cheap test before loading the class). */
    private static boolean mentions(Path root, String className, String descriptor) throws IOException {
        byte[] bytes = Files.readAllBytes(root.resolve(className.replace('.', '/') + ".class"));
        return new String(bytes, StandardCharsets.ISO_8859_1).contains(descriptor);
    }
}

// Stand-in host: boots the mod on the engine stand-in and reads typed commands, one a line, printing what happened.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class Host {
    private static boolean booted;
    private static Host current;

    private final MinecraftServer server;
    private final ServerLevel level;
    private ServerPlayer player;
    /** Saved players by name (position, health, hands, persistent data, capabilities), written on leave and read on join. */
    private final Map<String, CompoundTag> saves = new HashMap<>();

    /** Boots the mod once per JVM, then makes a fresh server, level and the local player Steve at 0 64 0. */
    public Host() {
        boot();
        // Each host starts a new record, so a long test run does not keep every earlier world's lines.
        Log.clear();
        server = new MinecraftServer();
        level = server.overworld();
        current = this;
        player = login("Steve", true);
    }

    public static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        Loader.boot();
        ClientHost.boot();
    }

    /** The ServerPlayer whose client is the host's client, the one the console acts as (null while he is logged out). */
    public static ServerPlayer localPlayer() {
        return current == null ? null : current.player;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            host.run(line);
        }
    }

    /** Runs one command; returns the lines it printed (they are also printed when Log.echo is on). */
    public String run(String commandLine) {
        int from = Log.lines().size();
        String[] a = commandLine.trim().split("\\s+");
        try {
            if (!a[0].isEmpty()) {
                command(a);
            }
        } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e) {
            Log.event("error: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.event("error: " + e);
        }
        return String.join("\n", Log.lines().subList(from, Log.lines().size()));
    }

    private void command(String[] a) {
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "as" -> actAs(a[1]);
            case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "use" -> use();
            case "tooltip" -> tooltip();
            case "creative" -> creative();
            case "key" -> ClientHost.key(a[1].toUpperCase(Locale.ROOT), a.length > 2 ? a[2].toLowerCase(Locale.ROOT) : "tap");
            case "say" -> say(String.join(" ", List.of(a).subList(1, a.length)));
            case "attack" -> attack(entity(a[1]));
            case "summon" -> summon(a[1], a.length > 4 ? new Vec3(num(a[2]), num(a[3]), num(a[4])) : player().position());
            case "look" -> look(a.length > 3 ? new Vec3(num(a[1]), num(a[2]), num(a[3])) : center(entity(a[1])));
            case "tp" -> {
                requirePlayer().teleportTo(num(a[1]), num(a[2]), num(a[3]));
                Log.event("tp " + name(player) + " to " + pos(player));
            }
            case "effect" -> effect(living(a[1]), a[2], Integer.parseInt(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 0);
            case "damage" -> damage(living(a[1]), Float.parseFloat(a[2]), a.length > 3 ? entity(a[3]) : null);
            case "kill" -> {
                Entity e = entity(a[1]);
                e.kill();
                Log.event("kill " + describe(e) + (e.isAlive() ? ": still alive" : ""));
            }
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "frame" -> ClientHost.frame();
            case "screen" -> ClientHost.screen();
            case "click" -> ClientHost.click(String.join(" ", List.of(a).subList(1, a.length)));
            case "entities" -> {
                for (Entity e : allEntities()) {
                    Log.event("entity " + describe(e));
                }
            }
            case "data" -> {
                Entity e = a.length > 1 ? entity(a[1]) : requirePlayer();
                Log.event("data " + e.getId() + " persistent " + e.getPersistentData());
                Log.event("data " + e.getId() + " caps " + e.serializeCaps());
            }
            case "join" -> join(a[1]);
            case "leave" -> leave(a.length > 1 ? a[1] : "Steve");
            case "respawn" -> respawn();
            default -> Log.event("error: unknown command " + a[0]);
        }
    }

    /** Runs n game ticks: the server tick, then the client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Server and client tick once each, in lockstep on the calling thread. The game runs
            // the integrated server on its own thread, so there their ticks can drift apart.
            server.tickServer();
            ClientHost.tick();
        }
    }

    private void give(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id));
        if (item == null) {
            Log.event("error: unknown item " + id);
            return;
        }
        requirePlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        Log.event("give " + name(player) + " " + count + " " + id);
    }

    /**
     * From now on the console acts as this online player: the host's one client follows him, connecting as a
     * player's client does at login, so the server's login handlers send it his state.
     */
    private void actAs(String name) {
        if (!(entity(name) instanceof ServerPlayer p)) {
            throw new IllegalArgumentException(name + " is not a player");
        }
        Log.event("as " + name + ": the client follows " + name);
        player = p;
        ClientHost.join(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void use() {
        ServerPlayer p = requirePlayer();
        ItemStack stack = p.getItemInHand(InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND))) {
            Log.event("use cancelled");
            return;
        }
        if (stack.isEmpty()) {
            Log.event("use: empty hand");
            return;
        }
        // Only the main hand is tried, while the game moves on to the off hand when the main
        // hand's use does not consume the action.
        InteractionResultHolder<ItemStack> result = stack.use(level, p, InteractionHand.MAIN_HAND);
        if (result.getObject() != stack) {
            p.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        }
        Log.event("use " + ForgeRegistries.ITEMS.getKey(stack.getItem()) + ": " + result.getResult()
                + (p.isUsingItem() ? ", using for " + p.getUseItemRemainingTicks() + " ticks" : ""));
    }

    /** The main-hand stack as hovering over it shows it: its name, then its tooltip lines. */
    private void tooltip() {
        ServerPlayer p = requirePlayer();
        ItemStack stack = p.getMainHandItem();
        if (stack.isEmpty()) {
            Log.event("tooltip: empty hand");
            return;
        }
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, p, TooltipFlag.NORMAL)) {
            Log.event("tooltip " + line.getString());
        }
    }

    /** Each creative tab as the creative inventory lists it: its title, then its items in order. */
    private void creative() {
        for (CreativeModeTab tab : ForgeRegistries.CREATIVE_MODE_TABS.getValues()) {
            Log.event("creative tab " + ForgeRegistries.CREATIVE_MODE_TABS.getKey(tab) + " \"" + tab.getDisplayName().getString() + "\"");
            List<ItemStack> items = tab.getDisplayItems();
            for (int i = 0; i < items.size(); i++) {
                Log.event("creative " + (i + 1) + " " + ForgeRegistries.ITEMS.getKey(items.get(i).getItem())
                        + " \"" + items.get(i).getHoverName().getString() + "\"");
            }
        }
    }

    private void say(String text) {
        ServerPlayer p = requirePlayer();
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(p, Component.literal(text)))) {
            Log.event("chat from " + name(p) + " cancelled: " + text);
            return;
        }
        // Chat goes out as a system message here, while the game broadcasts it as a player chat
        // message.
        server.getPlayerList().broadcastSystemMessage(Component.literal("<" + name(p) + "> " + text), false);
    }

    private void attack(Entity target) {
        requirePlayer().attack(target);
        Log.event("attack " + describe(target));
    }

    private void summon(String id, Vec3 at) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(id));
        if (type == null) {
            Log.event("error: unknown entity type " + id);
            return;
        }
        Entity e = type.create(level);
        e.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        level.addFreshEntity(e);
        Log.event("summoned " + id + " id " + e.getId() + " at " + pos(e));
    }

    private void look(Vec3 target) {
        ServerPlayer p = requirePlayer();
        Vec3 eye = p.getEyePosition();
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        p.setYRot(yaw);
        p.setXRot(pitch);
        p.setYHeadRot(yaw);
        Log.event("look " + name(p) + " yaw " + fmt(yaw) + " pitch " + fmt(pitch));
    }

    private void effect(LivingEntity e, String id, int ticks, int amplifier) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.parse(id));
        if (effect == null) {
            Log.event("error: unknown effect " + id);
            return;
        }
        e.addEffect(new MobEffectInstance(Holder.direct(effect), ticks, amplifier));
        Log.event("effect " + id + " " + ticks + " ticks amplifier " + amplifier + " on " + describe(e));
    }

    private void damage(LivingEntity e, float amount, Entity attacker) {
        DamageSource source;
        if (attacker == null) {
            source = e.damageSources().generic();
        } else if (attacker instanceof Player p) {
            source = e.damageSources().playerAttack(p);
        } else if (attacker instanceof LivingEntity l) {
            source = e.damageSources().mobAttack(l);
        } else {
            throw new IllegalArgumentException(describe(attacker) + " cannot attack");
        }
        boolean hurt = e.hurt(source, amount);
        Log.event("damage " + describe(e) + (hurt ? "" : ": no damage"));
    }

    private void join(String name) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (name(p).equals(name)) {
                Log.event("error: " + name + " is already online");
                return;
            }
        }
        ServerPlayer p = login(name, name.equals("Steve"));
        if (name.equals("Steve")) {
            player = p;
        }
    }

    /** Creates a player at 0 64 0, loads its save if it has one, and logs it in (the local client joins for Steve). */
    private ServerPlayer login(String name, boolean local) {
        ServerPlayer p = new ServerPlayer(server, level, name);
        p.moveTo(0.0, 64.0, 0.0, 0.0F, 0.0F);
        // Saves live only in this Host's map and vanish with it, while the game reads and writes
        // each player's data in the world's files.
        CompoundTag save = saves.remove(name);
        if (save != null) {
            p.load(save);
        }
        server.getPlayerList().add(p);
        if (local) {
            player = p;
            ClientHost.join(p);
        }
        Log.event("join " + name + " id " + p.getId() + (save != null ? " (saved data loaded)" : ""));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    private void leave(String name) {
        ServerPlayer p = null;
        for (ServerPlayer q : server.getPlayerList().getPlayers()) {
            if (name(q).equals(name)) {
                p = q;
            }
        }
        if (p == null) {
            Log.event("error: " + name + " is not online");
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        saves.put(name, p.saveWithoutId(new CompoundTag()));
        server.getPlayerList().remove(p);
        if (p == player) {
            ClientHost.leave();
            player = null;
        }
        Log.event("leave " + name + " (saved)");
    }

    /** The local player dies (unless the death is cancelled) and respawns at 0 64 0 as a new entity (PlayerEvent.Clone). */
    private void respawn() {
        ServerPlayer old = requirePlayer();
        if (old.isAlive()) {
            old.kill();
        }
        if (old.isAlive()) {
            Log.event("respawn: " + name(old) + " did not die");
            return;
        }
        server.getPlayerList().remove(old);
        // Nothing of the old player is copied to the new one here, whereas the game's respawn
        // carries kept state, such as the ender chest contents, into the new player.
        ServerPlayer p = new ServerPlayer(server, level, name(old));
        p.setId(old.getId());
        // The new player is always put at 0 64 0, whereas the game respawns a player at the bed or
        // respawn anchor, or else at the world spawn.
        p.moveTo(0.0, 64.0, 0.0, 0.0F, 0.0F);
        server.getPlayerList().add(p);
        player = p;
        ClientHost.join(p);
        // No PlayerRespawnEvent follows the Clone event here, unlike Forge, which posts one once
        // the new player is placed.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, true));
        Log.event("respawn " + describe(p));
    }

    private ServerPlayer requirePlayer() {
        if (player == null) {
            throw new IllegalStateException("the player acted as is not online");
        }
        return player;
    }

    private List<Entity> allEntities() {
        List<Entity> list = new ArrayList<>();
        level.getAllEntities().forEach(list::add);
        return list;
    }

    /** An entity by numeric id, or an online player by name. */
    private Entity entity(String ref) {
        if (ref.chars().allMatch(Character::isDigit)) {
            Entity e = level.getEntity(Integer.parseInt(ref));
            if (e == null) {
                throw new IllegalArgumentException("no entity " + ref);
            }
            return e;
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (name(p).equals(ref)) {
                return p;
            }
        }
        throw new IllegalArgumentException("no entity " + ref);
    }

    private LivingEntity living(String ref) {
        if (entity(ref) instanceof LivingEntity l) {
            return l;
        }
        throw new IllegalArgumentException("entity " + ref + " is not living");
    }

    private static Vec3 center(Entity e) {
        return new Vec3(e.getX(), e.getY() + e.getBbHeight() / 2.0, e.getZ());
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private static String name(Entity e) {
        return e.getName().getString();
    }

    private static String fmt(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }

    private static String pos(Entity e) {
        return fmt(e.getX()) + " " + fmt(e.getY()) + " " + fmt(e.getZ());
    }

    /** id, type, name, position, health, tags. */
    private static String describe(Entity e) {
        StringBuilder sb = new StringBuilder();
        sb.append(e.getId()).append(' ').append(ForgeRegistries.ENTITY_TYPES.getKey(e.getType()))
                .append(" \"").append(name(e)).append("\" at ").append(pos(e));
        if (e instanceof LivingEntity l) {
            sb.append(" health ").append(fmt(l.getHealth())).append('/').append(fmt(l.getMaxHealth()));
        }
        if (!e.isAlive()) {
            sb.append(" dead");
        }
        if (!e.getTags().isEmpty()) {
            sb.append(" tags ").append(e.getTags());
        }
        return sb.toString();
    }
}

/*
 * Connects the mod's per-player capability and its ability managers to Forge's game and mod event
 * buses. The player and server tick handlers advance the managers once per game tick, in the END
 * phase. Hurt, knockback, death, chat and interaction events go to managers that may change the
 * damage amount or cancel the event. The capability is attached to each player, copied onto the
 * new entity when a player is cloned, and sent to the client through TenShadowsSync after changes.
 * Death and logout dismiss summons and reset ritual state, and the nested mod-bus class registers
 * the capability interface and summon attributes at startup.
 */
package com.mivedex.tenshadows.common.event;

import com.mivedex.tenshadows.common.capability.ITenShadowsData;
import com.mivedex.tenshadows.common.capability.TenShadowsProvider;
import com.mivedex.tenshadows.common.entity.DivineDogEntity;
import com.mivedex.tenshadows.common.entity.ElectricPhantomEntity;
import com.mivedex.tenshadows.common.entity.KurayamiEntity;
import com.mivedex.tenshadows.common.entity.RabbitEscapeEntity;
import com.mivedex.tenshadows.common.entity.RagingHoglinEntity;
import com.mivedex.tenshadows.common.entity.RestorationHorseEntity;
import com.mivedex.tenshadows.common.entity.ToadEntity;
import com.mivedex.tenshadows.common.registry.ModEntities;
import com.mivedex.tenshadows.common.util.BlackFlashManager;
import com.mivedex.tenshadows.common.util.CursedSpeechManager;
import com.mivedex.tenshadows.common.util.DogSummonManager;
import com.mivedex.tenshadows.common.util.ElectricPhantomManager;
import com.mivedex.tenshadows.common.util.ExplosiveFleshManager;
import com.mivedex.tenshadows.common.util.ExtinguishmentManager;
import com.mivedex.tenshadows.common.util.InfinityManager;
import com.mivedex.tenshadows.common.util.KurayamiManager;
import com.mivedex.tenshadows.common.util.MissileFistsManager;
import com.mivedex.tenshadows.common.util.MythicalBeastAmberManager;
import com.mivedex.tenshadows.common.util.PainkillersManager;
import com.mivedex.tenshadows.common.util.ParalysingGazeManager;
import com.mivedex.tenshadows.common.util.ProjectionSorceryManager;
import com.mivedex.tenshadows.common.util.RabbitEscapeManager;
import com.mivedex.tenshadows.common.util.RagingHoglinManager;
import com.mivedex.tenshadows.common.util.ReinforcementManager;
import com.mivedex.tenshadows.common.util.RestorationHorseManager;
import com.mivedex.tenshadows.common.util.ShikigamiType;
import com.mivedex.tenshadows.common.util.SixEyesManager;
import com.mivedex.tenshadows.common.util.SoulManager;
import com.mivedex.tenshadows.common.util.SplitSoulKatanaManager;
import com.mivedex.tenshadows.common.util.StarRageManager;
import com.mivedex.tenshadows.common.util.SubjugationBossBarManager;
import com.mivedex.tenshadows.common.util.SugarManipulationManager;
import com.mivedex.tenshadows.common.util.TenShadowsSync;
import com.mivedex.tenshadows.common.util.ToadManager;
import com.mivedex.tenshadows.common.util.ZonedInManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * With no bus given, these static handlers are registered on the Forge game-event bus; the
 * mod-lifecycle events are kept in the nested class below.
 */
@Mod.EventBusSubscriber(modid = "tenshadows")
public class CommonForgeEvents {

    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players receive the data, so capability lookups on any other entity find nothing
        // and every ifPresent body skips them.
        if (event.getObject() instanceof Player) {
            // Each new player entity gets its own provider, so a respawned player starts with
            // fresh data until clonePlayer copies the old values in.
            event.addCapability(ResourceLocation.fromNamespaceAndPath("tenshadows", "technique_data"), new TenShadowsProvider());
        }
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // Forge invalidates the old player's capabilities before Clone fires; reviving them makes
        // the old data readable for the copy, and the invalidateCaps call below returns them to
        // their invalidated state afterwards.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(oldCapability ->
                event.getEntity().getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(newCapability -> {
                    // The copy runs for every clone, death or dimension return alike, since
                    // isWasDeath is never checked; onLivingDeath clears the summon and ritual
                    // fields beforehand, so those resets are what the new player inherits.
                    newCapability.copyFrom(oldCapability);
                })
        );

        // Reinforcement levels are kept in the entity's persistent NBT rather than the capability,
        // so they are carried across by hand; getInt yields 0 for a missing key, so a player who
        // never reinforced copies 0.
        if (event.getOriginal() instanceof ServerPlayer oldPlayer && event.getEntity() instanceof ServerPlayer newPlayer) {
            newPlayer.getPersistentData().putInt(ReinforcementManager.PHYSICAL_REINFORCE_KEY, oldPlayer.getPersistentData().getInt(ReinforcementManager.PHYSICAL_REINFORCE_KEY));
            newPlayer.getPersistentData().putInt(ReinforcementManager.SOUL_REINFORCE_KEY, oldPlayer.getPersistentData().getInt(ReinforcementManager.SOUL_REINFORCE_KEY));
            // This runs after both keys are copied so the new entity's attributes are built from
            // the carried-over level, not from the empty values a fresh player starts with.
            ReinforcementManager.applyPhysical(newPlayer);
        }
        event.getOriginal().invalidateCaps();
        // The client holds its own copy of the capability, so the copied data is pushed to the new
        // entity's connection once the copy is done.
        if (event.getEntity() instanceof ServerPlayer player) TenShadowsSync.sync(player);
    }


    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Attribute changes from reinforcement are re-applied on login and the stored capability
        // is sent to the client, which starts with none.
        if (event.getEntity() instanceof ServerPlayer player) {
            ReinforcementManager.applyPhysical(player);
            TenShadowsSync.sync(player);
        }
    }
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Tick events fire in both phases and on both sides; keeping only END for server players
        // makes everything below run exactly once per player per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.level().isClientSide) {
            return;
        }

        // These calls run every tick for every server player, even a locked or frozen one.
        KurayamiManager.handlePlayerTick(player);
        SubjugationBossBarManager.tick(player);
        ProjectionSorceryManager.tickPlayer(player);
        InfinityManager.handlePlayerTick(player);
        ReinforcementManager.handlePlayerTick(player);
        SoulManager.tickLiving(player);
        SixEyesManager.handlePlayerTick(player);
        StarRageManager.tickPlayer(player);
        ParalysingGazeManager.tickPlayer(player);
        MythicalBeastAmberManager.handlePlayerTick(player);
        ZonedInManager.tickPlayer(player);

        // A locked or frozen player still has the calls above advanced, so their timers and
        // effects keep running, while the shikigami handling and feather fall below are skipped
        // for that player this tick.
        if (KurayamiManager.isLocked(player)) {
            return;
        }

        if (ProjectionSorceryManager.isFrozen(player)) {
            return;
        }

        // Summon upkeep and sugar handling reach only players who passed the lock and freeze
        // checks above.
        RabbitEscapeManager.handlePlayerTick(player);
        ElectricPhantomManager.handlePlayerTick(player);
        ToadManager.handlePlayerTick(player);
        RestorationHorseManager.handlePlayerTick(player);
        RagingHoglinManager.handlePlayerTick(player);
        SugarManipulationManager.handlePlayerTick(player);
        applyElectricFeatherFall(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The server-wide ticks run once per game tick, whoever is online, locked or frozen.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Each manager gets the server instance and handles its own per-world or per-player state
        // from there.
        MinecraftServer server = event.getServer();
        ProjectionSorceryManager.tickServer(server);
        ExplosiveFleshManager.tick(server);
        InfinityManager.tickServer(server);
        SixEyesManager.tickServer(server);
        StarRageManager.tickServer(server);
        MissileFistsManager.tickServer(server);
        MythicalBeastAmberManager.tickServer(server);
        PainkillersManager.tickServer(server);
        BlackFlashManager.serverTick(server);
        CursedSpeechManager.serverTick(server);
        ToadManager.serverTick(server);
        ExtinguishmentManager.serverTick(server);
        SugarManipulationManager.serverTick(server);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Players also fire this event, so for a server player SoulManager.tickLiving is reached
        // both here and from onPlayerTick.
        if (entity == null || entity.level().isClientSide) {
            return;
        }
        SoulManager.tickLiving(entity);
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Knockback is stopped under the same condition that cancels incoming damage in
        // onLivingHurt, so Infinity blocks the push as well as the hit.
        if (!InfinityManager.shouldCancelIncomingDamage(player)) {
            return;
        }

        event.setCanceled(true);
        // Zeroing velocity removes any motion already applied, and hurtMarked makes the server
        // send the new velocity to the client so the player's own view stops too.
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        String message = event.getMessage().getString();
        // A message the Cursed Speech manager consumes as a command is cancelled, so it is never
        // broadcast as ordinary chat.
        if (CursedSpeechManager.handleChatCommand(event.getPlayer(), message)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }

        // Returning here means none of the damage modifiers, combat notifications or Black Flash
        // below run for a hit Infinity stops; the END_ROD burst is the only visible sign.
        if (victim instanceof ServerPlayer infinityVictim && InfinityManager.shouldCancelIncomingDamage(infinityVictim)) {
            event.setCanceled(true);
            infinityVictim.serverLevel().sendParticles(ParticleTypes.END_ROD, infinityVictim.getX(), infinityVictim.getY() + 1.0D, infinityVictim.getZ(), 14, 0.65D, 0.75D, 0.65D, 0.04D);
            return;
        }

        // The amount is threaded through each modifier in turn, every setAmount feeding the next;
        // for example a 10 damage hit is first scaled by the victim's projection state, then by
        // the attacker's, then by Star Rage, then possibly by Black Flash, so reordering changes
        // the final number.
        event.setAmount(ProjectionSorceryManager.modifyIncomingDamage(victim, event.getAmount()));

        Entity damageAttacker = event.getSource().getEntity();
        if (damageAttacker instanceof ServerPlayer playerAttacker) {
            event.setAmount(ProjectionSorceryManager.modifyOutgoingDamage(playerAttacker, event.getSource(), event.getAmount()));
            // The direct entity equals the attacker only when the attacker struck in person; for a
            // projectile the direct entity is the projectile, so melee-only bonuses and on-hit
            // effects are skipped.
            if (event.getSource().getDirectEntity() == playerAttacker) {
                event.setAmount(StarRageManager.modifyMeleeDamage(playerAttacker, victim, event.getAmount()));
                MythicalBeastAmberManager.onMeleeHit(playerAttacker, victim);
                SplitSoulKatanaManager.onMeleeHit(playerAttacker, victim);
            }
            // Projection combat is reported from the attacker's side here and from the victim's
            // side just below, so either participant being a player registers the fight.
            ProjectionSorceryManager.notifyProjectionCombat(playerAttacker, victim);
        }
        if (victim instanceof ServerPlayer projectionVictim && damageAttacker instanceof LivingEntity projectionEnemy) {
            ProjectionSorceryManager.notifyProjectionCombat(projectionVictim, projectionEnemy);
        }


        // Any living attacker, not only a player, can trigger Black Flash, and it receives the
        // amount after every earlier modifier has been applied.
        if (damageAttacker instanceof LivingEntity livingBlackFlashAttacker) {
            event.setAmount(BlackFlashManager.tryBlackFlash(livingBlackFlashAttacker, victim, event.getSource(), event.getAmount()));
        }

        if (victim instanceof ServerPlayer player) {
            ExtinguishmentManager.onPlayerHurt(player);
        }

        if (victim instanceof ServerPlayer player) {
            // This reports the attacker to the victim's Raging Hoglin and Kurayami summons; the
            // block below reports the victim from the attacking player's side.
            Entity attacker = event.getSource().getEntity();
            if (attacker instanceof LivingEntity livingAttacker) {
                RagingHoglinManager.notifyCombatInvolved(player, livingAttacker);
                KurayamiManager.notifyOwnerWasAttacked(player, livingAttacker);
            }
        }

        Entity attacker = event.getSource().getEntity();
        // The inequality skips self-inflicted damage, so a player is never registered as their own
        // combat target.
        if (attacker instanceof ServerPlayer player && victim != player) {
            RagingHoglinManager.notifyCombatInvolved(player, victim);
            KurayamiManager.notifyCombatInvolved(player, victim);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();

        // Summon entities are handled before the player check because they are not players; each
        // type passes its own death to its manager.
        if (entity instanceof DivineDogEntity dog) {
            DogSummonManager.handleDivineDogDeath(dog);
        }

        if (entity instanceof ElectricPhantomEntity phantom) {
            ElectricPhantomManager.handleSubjugationDeath(phantom);
        }

        if (entity instanceof ToadEntity toad) {
            ToadManager.handleSubjugationDeath(toad);
        }

        if (entity instanceof RestorationHorseEntity horse) {
            RestorationHorseManager.handleSubjugationDeath(horse);
        }

        if (entity instanceof RagingHoglinEntity hoglin) {
            RagingHoglinManager.handleSubjugationDeath(hoglin);
        }

        if (entity instanceof KurayamiEntity kurayami) {
            KurayamiManager.handleSubjugationDeath(kurayami);
        }

        if (!(entity instanceof ServerPlayer player)) {
            return;
        }


        // When the Restoration Horse passive saves the player, the death is cancelled and the
        // cleanup below is skipped, so summons and ritual progress survive.
        if (RestorationHorseManager.tryUndyingPassive(player)) {
            event.setCanceled(true);
            return;
        }

        // Each summon type is torn down through its own manager before the capability fields are
        // reset.
        DogSummonManager.dismissDogs(player, false);
        RabbitEscapeManager.disperseRabbits(player);
        ElectricPhantomManager.onOwnerDied(player);
        ToadManager.dismissToad(player, false);
        RestorationHorseManager.dismiss(player, false);
        RagingHoglinManager.onOwnerDied(player);
        KurayamiManager.onOwnerDied(player);
        MythicalBeastAmberManager.clear(player);
        ParalysingGazeManager.clear(player);
        SubjugationBossBarManager.remove(player);

        // These resets are made before the clone copy, so the respawned player begins with no
        // ritual in progress and no active shikigami.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            data.setRabbitEscapeHolding(false);
            data.setElectricPhantomRitualTicks(0);
            data.setToadRitualTicks(0);
            data.setRestorationSteedRitualTicks(0);
            data.setRagingHoglinRitualTicks(0);
            data.setKurayamiRitualTicks(0);
            data.setActiveShikigami(ShikigamiType.NONE.getIndex());
        });
        // The client is told at once, so its display of active summons matches the cleared state.
        TenShadowsSync.sync(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Mirrors the death cleanup so no summon outlives an absent owner, with Electric Phantom
        // dispersed here instead of using the owner-died handling; no sync is sent because the
        // client is disconnecting. A frozen player is thawed, a suspended barrage owner gets gravity
        // back and a Six Eyes mark is taken off, so none of it is saved with the player.
        ProjectionSorceryManager.breakFrame(player);
        // Missile fists and Six Eyes are cleared here but not on death.
        MissileFistsManager.clear(player);
        SixEyesManager.restore(player);
        DogSummonManager.dismissDogs(player, false);
        RabbitEscapeManager.disperseRabbits(player);
        // Unlike death, the phantoms are dispersed rather than handled through onOwnerDied.
        ElectricPhantomManager.dispersePhantoms(player, false);
        ToadManager.dismissToad(player, false);
        RestorationHorseManager.dismiss(player, false);
        RagingHoglinManager.onOwnerDied(player);
        KurayamiManager.onOwnerDied(player);
        MythicalBeastAmberManager.clear(player);
        ParalysingGazeManager.clear(player);
        SubjugationBossBarManager.remove(player);

        // The same capability reset as on death, so a player who logs back in has no ritual or
        // active shikigami carried over.
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            data.setRabbitEscapeHolding(false);
            data.setElectricPhantomRitualTicks(0);
            data.setToadRitualTicks(0);
            data.setRestorationSteedRitualTicks(0);
            data.setRagingHoglinRitualTicks(0);
            data.setKurayamiRitualTicks(0);
            data.setActiveShikigami(ShikigamiType.NONE.getIndex());
        });
    }

    /**
     * Softens falls for a player with an Electric Phantom, called from onPlayerTick only while the
     * player is neither locked nor frozen.
     */
    private static void applyElectricFeatherFall(ServerPlayer player) {
        player.getCapability(TenShadowsProvider.TEN_SHADOWS).ifPresent(data -> {
            if (!data.hasElectricPhantom()) {
                return;
            }

            // All three must hold to continue: airborne, fallen more than 3 blocks, and descending
            // faster than 0.08 per tick; for example a fall distance of 2.5 returns here and no
            // effect is added.
            if (player.onGround() || player.fallDistance <= 3.0F || player.getDeltaMovement().y >= -0.08D) {
                return;
            }

            // A 12-tick Slow Falling at amplifier 0, with no particles but with its icon shown, is
            // reapplied every tick the fall conditions hold, so it ends at most 12 ticks after
            // they stop.
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 12, 0, false, false, true));
        });
    }

    @SubscribeEvent
    public static void onKurayamiRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Like the three interaction handlers below, it blocks the action while the player is
        // either Kurayami-locked or projection-frozen, calling cancelLockedInteraction for both
        // states before cancelling.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!KurayamiManager.isLocked(player) && !ProjectionSorceryManager.isFrozen(player)) {
            return;
        }
        KurayamiManager.cancelLockedInteraction(player);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onKurayamiRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!KurayamiManager.isLocked(player) && !ProjectionSorceryManager.isFrozen(player)) {
            return;
        }
        KurayamiManager.cancelLockedInteraction(player);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onKurayamiLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!KurayamiManager.isLocked(player) && !ProjectionSorceryManager.isFrozen(player)) {
            return;
        }
        KurayamiManager.cancelLockedInteraction(player);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onKurayamiEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!KurayamiManager.isLocked(player) && !ProjectionSorceryManager.isFrozen(player)) {
            return;
        }
        KurayamiManager.cancelLockedInteraction(player);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onKurayamiAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // An attack is blocked by the same lock or freeze test as the interaction handlers.
        if (KurayamiManager.isLocked(player) || ProjectionSorceryManager.isFrozen(player)) {
            KurayamiManager.cancelLockedInteraction(player);
            event.setCanceled(true);
            return;
        }
        // AttackEntityEvent fires before any damage is dealt, so the fast-attack setup happens
        // ahead of onLivingHurt for the same hit.
        ProjectionSorceryManager.prepareFastAttack(player, event.getTarget());
    }

    /**
     * Registration events are posted on the mod bus rather than the game bus, so they need this
     * separate subscriber.
     */
    @Mod.EventBusSubscriber(modid = "tenshadows", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {

        @SubscribeEvent
        public static void registerCapabilities(RegisterCapabilitiesEvent event) {
            // Registering the interface lets the TEN_SHADOWS capability token resolve, which
            // attachCapabilities and every lookup above depend on.
            event.register(ITenShadowsData.class);
        }

        @SubscribeEvent
        public static void registerEntityAttributes(EntityAttributeCreationEvent event) {
            // Every custom living summon type gets its attribute set here; a new summon entity
            // type needs its own line, in the same form, before it is spawned.
            event.put(ModEntities.DIVINE_DOG.get(), DivineDogEntity.createAttributes().build());
            event.put(ModEntities.RABBIT_ESCAPE.get(), RabbitEscapeEntity.createAttributes().build());
            event.put(ModEntities.ELECTRIC_PHANTOM.get(), ElectricPhantomEntity.createAttributes().build());
            event.put(ModEntities.TOAD.get(), ToadEntity.createAttributes().build());
            event.put(ModEntities.RESTORATION_HORSE.get(), RestorationHorseEntity.createAttributes().build());
            event.put(ModEntities.RAGING_HOGLIN.get(), RagingHoglinEntity.createAttributes().build());
            event.put(ModEntities.KURAYAMI.get(), KurayamiEntity.createAttributes().build());
        }
    }
}

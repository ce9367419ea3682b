/*
 * Protects chunk claims on a Fabric server and provides the commands that manage them. Command
 * handlers and event callbacks look up ownership and trust through ClaimSavedData, and every
 * protection check ends in canPlayerEdit. When a player is refused, the event is cancelled and a
 * throttled message is sent. Three static maps keyed by player UUID hold shared state: the tick of
 * each player's last denial message, the active border walls that the end-of-tick handler draws
 * and expires, and a map of names read from usercache.json, reloaded when the file's modified time
 * changes. onInitialize must run first, because it registers everything else.
 */
package org.CaldaVik.claimyours;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.CaldaVik.claimyours.claim.ClaimSavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClaimYours implements ModInitializer {
	public static final String MOD_ID = "claim-yours";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * A player denied at tick 100 gets no further denial message until tick 120, however many
	 * actions are cancelled in between.
	 */
	private static final long DENY_MESSAGE_COOLDOWN_TICKS = 20L;
	/**
	 * At the usual 20 ticks per second this is the 10 seconds promised by /claim show.
	 */
	private static final long CLAIM_SHOW_DURATION_TICKS = 200L;
	/**
	 * Draws the wall every other tick. If the viewer stays in the dimension, one show emits at
	 * start, start+2, …, start+200, which is up to 101 times.
	 */
	private static final long CLAIM_SHOW_PARTICLE_INTERVAL_TICKS = 2L;
	/**
	 * The row loop runs from 0 to this value inclusive, so the wall has 9 rows.
	 */
	private static final int CLAIM_WALL_HEIGHT_BLOCKS = 8;
	private static final Map<UUID, Long> LAST_DENY_MESSAGE_TICK = new HashMap<>();
	/**
	 * Holds one entry per viewer, so starting a new visualization replaces that player's previous
	 * one.
	 */
	private static final Map<UUID, ActiveClaimVisualization> ACTIVE_CLAIM_VISUALIZATIONS = new HashMap<>();
	private static final Map<UUID, String> CACHED_USERCACHE_NAMES = new HashMap<>();
	/**
	 * Long.MIN_VALUE serves as a "never loaded" marker, so the first usercache lookup triggers a
	 * load.
	 */
	private static long CACHED_USERCACHE_LAST_MODIFIED = Long.MIN_VALUE;

	@Override
	public void onInitialize() {
		// Commands, protection hooks and the visualization ticker are all registered once here.
		// The ticker is the only thing that draws and expires the entries that the commands add.
		registerCommands();
		registerProtectionEvents();
		registerVisualizationTicker();
		LOGGER.info("Claim Yours initialized");
	}

	private void registerCommands() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// Each of the three roots requires the source entity to be a ServerPlayer, so console
			// and command blocks cannot run them. Bare /claim claims the chunk the player stands
			// in. trust and untrust act on that same chunk.
			dispatcher.register(Commands.literal("claim")
					.requires(source -> source.getEntity() instanceof ServerPlayer)
					.executes(context -> claimCurrentChunk(context.getSource()))
					.then(Commands.literal("trust")
							.then(Commands.argument("player", EntityArgument.player())
									.executes(context -> trustPlayerInChunk(
											context.getSource(),
											EntityArgument.getPlayer(context, "player")
									))))
					.then(Commands.literal("untrust")
							.then(Commands.argument("player", EntityArgument.player())
									.executes(context -> untrustPlayerInChunk(
											context.getSource(),
											EntityArgument.getPlayer(context, "player")
									))))
					.then(Commands.literal("show")
							.executes(context -> showClaimBorder(context.getSource()))));

			dispatcher.register(Commands.literal("unclaim")
					.requires(source -> source.getEntity() instanceof ServerPlayer)
					.executes(context -> unclaimCurrentChunk(context.getSource())));

			dispatcher.register(Commands.literal("claiminfo")
					.requires(source -> source.getEntity() instanceof ServerPlayer)
					.executes(context -> showClaimInfo(context.getSource())));
		});
	}

	private void registerProtectionEvents() {
		// Every handler below passes through anything that is not a server player in a server
		// level. The rest are checked by chunk, and a denial sends the throttled message and
		// cancels. Here, returning false stops the block from breaking.
		PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
			if (!(player instanceof ServerPlayer serverPlayer)) {
				return true;
			}

			if (!(level instanceof ServerLevel serverLevel)) {
				return true;
			}

			if (canPlayerEdit(serverPlayer, serverLevel, pos)) {
				return true;
			}

			notifyEditDenied(serverPlayer);
			return false;
		});

		UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
			// The client gets PASS so that the allow or deny decision is made only on the server.
			if (level.isClientSide()) {
				return InteractionResult.PASS;
			}

			if (!(player instanceof ServerPlayer serverPlayer)) {
				return InteractionResult.PASS;
			}

			if (!(level instanceof ServerLevel serverLevel)) {
				return InteractionResult.PASS;
			}

			// PASS lets vanilla and other callbacks continue, while FAIL stops the interaction.
			if (canUseItemOnBlock(serverPlayer, serverLevel, serverPlayer.getItemInHand(hand), hitResult)) {
				return InteractionResult.PASS;
			}

			notifyEditDenied(serverPlayer);
			return InteractionResult.FAIL;
		});

		UseItemCallback.EVENT.register((player, level, hand) -> {
			if (level.isClientSide()) {
				return InteractionResult.PASS;
			}

			if (!(player instanceof ServerPlayer serverPlayer)) {
				return InteractionResult.PASS;
			}

			if (!(level instanceof ServerLevel serverLevel)) {
				return InteractionResult.PASS;
			}

			// Only bucket use in the air is checked here, through canUseItemInClaims. Any other
			// item passes.
			if (canUseItemInClaims(serverPlayer, serverLevel, hand)) {
				return InteractionResult.PASS;
			}

			notifyEditDenied(serverPlayer);
			return InteractionResult.FAIL;
		});

		AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
			if (level.isClientSide()) {
				return InteractionResult.PASS;
			}

			if (!(player instanceof ServerPlayer serverPlayer)) {
				return InteractionResult.PASS;
			}

			if (!(level instanceof ServerLevel serverLevel)) {
				return InteractionResult.PASS;
			}

			// The check uses the target entity's block position, so hitting a mob inside a claim
			// from outside it is still denied.
			if (canPlayerEdit(serverPlayer, serverLevel, entity.blockPosition())) {
				return InteractionResult.PASS;
			}

			notifyEditDenied(serverPlayer);
			return InteractionResult.FAIL;
		});

		UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
			if (level.isClientSide()) {
				return InteractionResult.PASS;
			}

			if (!(player instanceof ServerPlayer serverPlayer)) {
				return InteractionResult.PASS;
			}

			if (!(level instanceof ServerLevel serverLevel)) {
				return InteractionResult.PASS;
			}

			if (canPlayerEdit(serverPlayer, serverLevel, entity.blockPosition())) {
				return InteractionResult.PASS;
			}

			notifyEditDenied(serverPlayer);
			return InteractionResult.FAIL;
		});

		// Returning false cancels the damage. Damage with no responsible player, such as fall
		// damage, and a player harming themselves are always allowed. An arrow fired by an
		// untrusted player at a mob in a claimed chunk is traced to its owner and blocked.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((target, source, amount) -> {
			Level level = target.level();
			if (!(level instanceof ServerLevel targetLevel)) {
				return true;
			}

			ServerPlayer attacker = getResponsiblePlayer(source);
			if (attacker == null || attacker == target) {
				return true;
			}

			if (canPlayerEdit(attacker, targetLevel, target.blockPosition())) {
				return true;
			}

			notifyEditDenied(attacker);
			return false;
		});
	}

	/**
	 * Returns 0 when the chunk already has an owner, and 1 after claiming it. When another player
	 * owns it, the message shows that owner's raw UUID.
	 */
	private int claimCurrentChunk(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = getServerLevel(player);
		ClaimSavedData claims = ClaimSavedData.get(level.getServer());
		ChunkPos chunkPos = player.chunkPosition();
		Optional<UUID> owner = claims.getOwner(level, chunkPos);

		if (owner.isPresent()) {
			if (owner.get().equals(player.getUUID())) {
				player.sendSystemMessage(Component.literal("This chunk is already claimed by you."));
			} else {
				player.sendSystemMessage(Component.literal("This chunk is already claimed by " + owner.get() + "."));
			}
			return 0;
		}

		// The claimant's current name is passed along so that /claiminfo can show a name without
		// resolving the UUID again.
		claims.claim(level, chunkPos, player.getUUID(), player.getName().getString());
		player.sendSystemMessage(Component.literal("Claimed chunk [" + chunkPos.x() + ", " + chunkPos.z() + "]."));
		return 1;
	}

	/**
	 * Only the recorded owner can unclaim. An unclaimed chunk or another player's chunk returns 0
	 * and changes nothing.
	 */
	private int unclaimCurrentChunk(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = getServerLevel(player);
		ClaimSavedData claims = ClaimSavedData.get(level.getServer());
		ChunkPos chunkPos = player.chunkPosition();
		Optional<UUID> owner = claims.getOwner(level, chunkPos);

		if (owner.isEmpty()) {
			player.sendSystemMessage(Component.literal("This chunk is not claimed."));
			return 0;
		}

		if (!owner.get().equals(player.getUUID())) {
			player.sendSystemMessage(Component.literal("You are not the owner of this chunk."));
			return 0;
		}

		claims.unclaim(level, chunkPos);
		player.sendSystemMessage(Component.literal("Unclaimed chunk [" + chunkPos.x() + ", " + chunkPos.z() + "]."));
		return 1;
	}

	private int showClaimInfo(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = getServerLevel(player);
		ClaimSavedData claims = ClaimSavedData.get(level.getServer());
		ChunkPos chunkPos = player.chunkPosition();
		Optional<UUID> owner = claims.getOwner(level, chunkPos);

		if (owner.isEmpty()) {
			player.sendSystemMessage(Component.literal("This chunk is unclaimed."));
			return 1;
		}

		// Uses the stored name first. Otherwise resolvePlayerName tries online players, then
		// usercache.json, and finally falls back to the UUID text.
		String ownerName = claims.getOwnerName(level, chunkPos)
				.orElseGet(() -> resolvePlayerName(level.getServer(), owner.get()));
		// A resolved real name is written back so later lookups skip resolution. A UUID fallback
		// is never stored as a name.
		if (!ownerName.equals(owner.get().toString())) {
			claims.setOwnerName(level, chunkPos, ownerName);
		}
		player.sendSystemMessage(Component.literal("Chunk owner: " + ownerName));

		Set<UUID> trustedPlayers = claims.getTrustedPlayers(level, chunkPos.x(), chunkPos.z());
		if (trustedPlayers.isEmpty()) {
			player.sendSystemMessage(Component.literal("Trusted players: none"));
		} else {
			// Each trusted UUID is resolved separately and the names are sorted
			// case-insensitively, so "bob" sorts before "Carl".
			String trustedText = trustedPlayers.stream()
					.map(uuid -> resolvePlayerName(level.getServer(), uuid))
					.sorted(String::compareToIgnoreCase)
					.collect(Collectors.joining(", "));
			player.sendSystemMessage(Component.literal("Trusted players: " + trustedText));
		}

		// /claiminfo also shows the border wall, just as /claim show does.
		startClaimVisualization(player, level, chunkPos);

		return 1;
	}

	/**
	 * The shift by 4 is floor division by 16, so x = 17 falls in chunk 1 and x = -1 in chunk -1.
	 * Editing is allowed in unclaimed chunks, by the owner, or by a player trusted in that chunk.
	 */
	public static boolean canPlayerEdit(ServerPlayer player, ServerLevel level, BlockPos blockPos) {
		ClaimSavedData claims = ClaimSavedData.get(level.getServer());
		Optional<UUID> owner = claims.getOwner(level, blockPos.getX() >> 4, blockPos.getZ() >> 4);
		return owner.isEmpty()
				|| owner.get().equals(player.getUUID())
				|| claims.isTrusted(level, blockPos.getX() >> 4, blockPos.getZ() >> 4, player.getUUID());
	}

	public static boolean canPlayerEditEntity(ServerPlayer player, ServerLevel level, Entity entity) {
		// Applies the same chunk rule at the entity's current block position.
		return canPlayerEdit(player, level, entity.blockPosition());
	}

	/**
	 * A block placed on the clicked face lands next to it, so that spot is checked too. Buckets
	 * are left to canUseBucket.
	 */
	public static boolean canUseItemOnBlock(ServerPlayer player, ServerLevel level, ItemStack stack, BlockHitResult hitResult) {
		BlockPos clickedPos = hitResult.getBlockPos();
		// The clicked block must be editable in every case. Placing against the east face of a
		// block at x = 15 also needs the spot at x = 16, which is in the next chunk.
		return canPlayerEdit(player, level, clickedPos)
				&& (stack.getItem() instanceof BucketItem || canPlayerEdit(player, level, clickedPos.relative(hitResult.getDirection())));
	}

	public static boolean canUseItemInClaims(ServerPlayer player, ServerLevel level, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Items that are not buckets are never restricted when used in the air.
		if (!(stack.getItem() instanceof BucketItem)) {
			return true;
		}

		return canUseBucket(player, level, stack);
	}

	public static boolean canUseBucket(ServerPlayer player, ServerLevel level, ItemStack stack) {
		// Re-traces the player's aim up to 5 blocks and includes fluids, so a bucket aimed at
		// water targets the water block itself. A miss is allowed.
		HitResult hitResult = player.pick(5.0D, 1.0F, true);
		if (!(hitResult instanceof BlockHitResult blockHitResult)) {
			return true;
		}

		BlockPos clickedPos = blockHitResult.getBlockPos();
		if (!canPlayerEdit(player, level, clickedPos)) {
			return false;
		}

		// An empty bucket takes from the clicked block itself, so that block is the only one it
		// needs.
		if (stack.is(Items.BUCKET)) {
			return true;
		}

		// A filled bucket places its contents into the block next to the clicked face.
		BlockPos adjacentPos = clickedPos.relative(blockHitResult.getDirection());
		return canPlayerEdit(player, level, adjacentPos);
	}

	/**
	 * Trust is granted per chunk, for the chunk the owner stands in. It is refused for unclaimed
	 * chunks, for non-owners and for the owner themselves. A false result from trustPlayer is
	 * reported as "already trusted", and only a real change notifies the trusted player.
	 */
	private int trustPlayerInChunk(CommandSourceStack source, ServerPlayer trustedPlayer) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = getServerLevel(player);
		ClaimSavedData claims = ClaimSavedData.get(level.getServer());
		ChunkPos chunkPos = player.chunkPosition();
		Optional<UUID> owner = claims.getOwner(level, chunkPos);

		if (owner.isEmpty()) {
			player.sendSystemMessage(Component.literal("This chunk is not claimed."));
			return 0;
		}

		if (!owner.get().equals(player.getUUID())) {
			player.sendSystemMessage(Component.literal("Only the claim owner can trust players here."));
			return 0;
		}

		if (trustedPlayer.getUUID().equals(owner.get())) {
			player.sendSystemMessage(Component.literal("That player already owns this claim."));
			return 0;
		}

		boolean changed = claims.trustPlayer(level, chunkPos, trustedPlayer.getUUID());
		if (!changed) {
			player.sendSystemMessage(Component.literal(trustedPlayer.getName().getString() + " is already trusted."));
			return 0;
		}

		player.sendSystemMessage(Component.literal("Trusted " + trustedPlayer.getName().getString() + " in this claim."));
		trustedPlayer.sendSystemMessage(Component.literal("You were trusted in a claim by " + player.getName().getString() + "."));
		return 1;
	}

	/**
	 * Follows the same guard order as trusting. A false result from untrustPlayer is reported as
	 * "not trusted here", and only a real removal notifies the affected player.
	 */
	private int untrustPlayerInChunk(CommandSourceStack source, ServerPlayer untrustedPlayer) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = getServerLevel(player);
		ClaimSavedData claims = ClaimSavedData.get(level.getServer());
		ChunkPos chunkPos = player.chunkPosition();
		Optional<UUID> owner = claims.getOwner(level, chunkPos);

		if (owner.isEmpty()) {
			player.sendSystemMessage(Component.literal("This chunk is not claimed."));
			return 0;
		}

		if (!owner.get().equals(player.getUUID())) {
			player.sendSystemMessage(Component.literal("Only the claim owner can untrust players here."));
			return 0;
		}

		if (untrustedPlayer.getUUID().equals(owner.get())) {
			player.sendSystemMessage(Component.literal("You cannot untrust the claim owner."));
			return 0;
		}

		boolean changed = claims.untrustPlayer(level, chunkPos, untrustedPlayer.getUUID());
		if (!changed) {
			player.sendSystemMessage(Component.literal(untrustedPlayer.getName().getString() + " is not trusted here."));
			return 0;
		}

		player.sendSystemMessage(Component.literal("Removed trust for " + untrustedPlayer.getName().getString() + " in this claim."));
		untrustedPlayer.sendSystemMessage(Component.literal("Your claim trust was removed by " + player.getName().getString() + "."));
		return 1;
	}

	/**
	 * No ownership check is made, so the wall can be shown around any chunk, claimed or not.
	 */
	private int showClaimBorder(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ServerLevel level = getServerLevel(player);
		startClaimVisualization(player, level, player.chunkPosition());
		player.sendSystemMessage(Component.literal("Showing claim border wall for 10 seconds."));
		return 1;
	}

	/**
	 * Setting nextEmitTick to the current tick makes the next server tick draw the wall
	 * immediately. The end tick is 200 ticks later in the same dimension's game time.
	 */
	private void startClaimVisualization(ServerPlayer viewer, ServerLevel level, ChunkPos chunkPos) {
		long currentTick = level.getGameTime();
		ACTIVE_CLAIM_VISUALIZATIONS.put(
				viewer.getUUID(),
				new ActiveClaimVisualization(
						chunkPos,
						level.dimension(),
						currentTick + CLAIM_SHOW_DURATION_TICKS,
						currentTick
				)
		);
	}

	private void registerVisualizationTicker() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// The iterator's remove is used so that entries can be dropped during the loop.
			// Offline viewers, unloaded dimensions and expired walls are removed for good.
			Iterator<Map.Entry<UUID, ActiveClaimVisualization>> iterator = ACTIVE_CLAIM_VISUALIZATIONS.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<UUID, ActiveClaimVisualization> entry = iterator.next();
				UUID viewerUuid = entry.getKey();
				ActiveClaimVisualization visualization = entry.getValue();

				ServerPlayer viewer = server.getPlayerList().getPlayer(viewerUuid);
				if (viewer == null) {
					iterator.remove();
					continue;
				}

				ServerLevel level = server.getLevel(visualization.dimension());
				if (level == null) {
					iterator.remove();
					continue;
				}

				long currentTick = level.getGameTime();
				// Uses greater-than, so the tick equal to endTick still draws.
				if (currentTick > visualization.endTick()) {
					iterator.remove();
					continue;
				}

				// A viewer in another dimension keeps the entry until it expires, so drawing
				// resumes if they return in time.
				if (viewer.level() != level) {
					continue;
				}

				if (currentTick < visualization.nextEmitTick()) {
					continue;
				}

				showChunkWallParticles(viewer, level, visualization.chunkPos());
				// Records are immutable, so a new copy with the next due tick replaces the entry.
				entry.setValue(visualization.withNextEmitTick(currentTick + CLAIM_SHOW_PARTICLE_INTERVAL_TICKS));
			}
		});
	}

	private void showChunkWallParticles(ServerPlayer viewer, ServerLevel level, ChunkPos chunkPos) {
		// Chunk 2 gives minX = 32 and maxX = 47, the chunk's last column. Each side gets 16
		// columns (offsets 0 to 15) and 9 rows (0 to 8), so one emit sends 9 × 16 × 4 = 576
		// particles, to the viewer only.
		int minX = chunkPos.x() << 4;
		int minZ = chunkPos.z() << 4;
		int maxX = minX + 15;
		int maxZ = minZ + 15;
		// The wall follows the viewer's feet on each emit. At Y 64.7 the rows sit at 64.2 through
		// 72.2.
		int baseY = (int) Math.floor(viewer.getY());

		for (int yOffset = 0; yOffset <= CLAIM_WALL_HEIGHT_BLOCKS; yOffset++) {
			double y = baseY + yOffset + 0.2D;
			for (int offset = 0; offset <= 15; offset++) {
				double x = minX + offset + 0.5D;
				double z = minZ + offset + 0.5D;

				// Each call sends one particle with zero spread and zero speed, so it stays on the
				// column centre. The four corner columns are each sent twice, once by each side
				// that meets there.
				level.sendParticles(viewer, ParticleTypes.END_ROD, false, false, x, y, minZ + 0.5D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				level.sendParticles(viewer, ParticleTypes.END_ROD, false, false, x, y, maxZ + 0.5D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				level.sendParticles(viewer, ParticleTypes.END_ROD, false, false, minX + 0.5D, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
				level.sendParticles(viewer, ParticleTypes.END_ROD, false, false, maxX + 0.5D, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
			}
		}
	}

	/**
	 * Online players win because their names are current. A UUID that is neither online nor in the
	 * cache comes back as its own string.
	 */
	private String resolvePlayerName(MinecraftServer server, UUID playerUuid) {
		for (ServerPlayer onlinePlayer : server.getPlayerList().getPlayers()) {
			if (onlinePlayer.getUUID().equals(playerUuid)) {
				return onlinePlayer.getName().getString();
			}
		}

		Optional<String> cachedName = resolveNameFromUsercache(playerUuid);
		if (cachedName.isPresent()) {
			return cachedName.get();
		}

		return playerUuid.toString();
	}

	private Optional<String> resolveNameFromUsercache(UUID playerUuid) {
		// This relative path resolves against the process working directory.
		Path usercachePath = Path.of("usercache.json");
		if (!Files.exists(usercachePath)) {
			return Optional.empty();
		}

		try {
			// The file is re-parsed only when its modified time differs from the last load. Any
			// IOException, from the time check or the read, yields an empty result.
			long modified = Files.getLastModifiedTime(usercachePath).toMillis();
			if (modified != CACHED_USERCACHE_LAST_MODIFIED) {
				refreshUsercacheNames(usercachePath, modified);
			}
		} catch (IOException ignored) {
			return Optional.empty();
		}

		String name = CACHED_USERCACHE_NAMES.get(playerUuid);
		if (name == null || name.isBlank()) {
			return Optional.empty();
		}

		return Optional.of(name);
	}

	private void refreshUsercacheNames(Path usercachePath, long modified) throws IOException {
		// The modified time is recorded before reading, so if the read throws, the map stays empty
		// and is not reloaded until the file's time changes again.
		CACHED_USERCACHE_NAMES.clear();
		CACHED_USERCACHE_LAST_MODIFIED = modified;

		String json = Files.readString(usercachePath, StandardCharsets.UTF_8);
		JsonElement root = JsonParser.parseString(json);
		// A root that is not an array leaves the map empty.
		if (!(root instanceof JsonArray entries)) {
			return;
		}

		for (JsonElement entry : entries) {
			if (!(entry instanceof JsonObject object)) {
				continue;
			}

			JsonElement uuidElement = object.get("uuid");
			JsonElement nameElement = object.get("name");
			// Entries missing either key, or with a blank name, are skipped instead of aborting
			// the whole load.
			if (uuidElement == null || nameElement == null) {
				continue;
			}

			String uuidText = uuidElement.getAsString();
			String nameText = nameElement.getAsString();
			if (nameText == null || nameText.isBlank()) {
				continue;
			}

			try {
				CACHED_USERCACHE_NAMES.put(UUID.fromString(uuidText), nameText);
			} catch (IllegalArgumentException ignored) {
				// Ignore malformed cache entries.
			}
		}
	}

	/**
	 * Checks the attacker in order: the causing entity, then a player hitting directly, then the
	 * owner of a projectile. Returns null when no player is responsible.
	 */
	private static ServerPlayer getResponsiblePlayer(DamageSource source) {
		Entity causingEntity = source.getEntity();
		if (causingEntity instanceof ServerPlayer serverPlayer) {
			return serverPlayer;
		}

		Entity directEntity = source.getDirectEntity();
		if (directEntity instanceof ServerPlayer serverPlayer) {
			return serverPlayer;
		}

		if (directEntity instanceof Projectile projectile
				&& projectile.getOwner() instanceof ServerPlayer owner) {
			return owner;
		}

		return null;
	}

	public static void notifyEditDenied(ServerPlayer player) {
		// The throttle uses the game time of the player's current level. The map is updated only
		// when a message is actually sent, so repeated denials do not extend the cooldown.
		long currentTick = getServerLevel(player).getGameTime();
		Long lastTick = LAST_DENY_MESSAGE_TICK.get(player.getUUID());
		if (lastTick != null && (currentTick - lastTick) < DENY_MESSAGE_COOLDOWN_TICKS) {
			return;
		}

		LAST_DENY_MESSAGE_TICK.put(player.getUUID(), currentTick);
		player.sendSystemMessage(Component.literal("You cannot edit in a claimed chunk."));
	}

	private static ServerLevel getServerLevel(ServerPlayer player) {
		return player.level();
	}

	/**
	 * Stores the dimension so the ticker can find the right level and game time even after the
	 * viewer has moved elsewhere.
	 */
	private record ActiveClaimVisualization(
			ChunkPos chunkPos,
			ResourceKey<Level> dimension,
			long endTick,
			long nextEmitTick
	) {
		/**
		 * Copies every field except the next emit tick, which it replaces.
		 */
		private ActiveClaimVisualization withNextEmitTick(long updatedNextEmitTick) {
			return new ActiveClaimVisualization(chunkPos, dimension, endTick, updatedNextEmitTick);
		}
	}
}

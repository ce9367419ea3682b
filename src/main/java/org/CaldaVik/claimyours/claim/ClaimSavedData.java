/*
 * Keeps the server's chunk claims as saved world data: the owner of each chunk, a display name for
 * that owner, and a set of other players trusted in it. All three maps share one string key built
 * by chunkKey from the dimension and chunk coordinates, so the single instance returned by get
 * covers every dimension. Mutating methods call setDirty only when something actually changed,
 * which is what makes the game write the data back. Loading accepts either an older flat owner map
 * or the structured record, but saving always writes the structured form.
 */
package org.CaldaVik.claimyours.claim;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.CaldaVik.claimyours.ClaimYours;

public class ClaimSavedData extends SavedData {
    private static final Codec<Map<String, String>> LEGACY_CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING);
    /**
     * Current layout: "owner_names" and "trusted_players" are optional and default to empty maps,
     * so a file holding only "owners" still decodes.
     */
    private static final Codec<SerializedClaimData> STRUCTURED_CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("owners").forGetter(SerializedClaimData::owners),
                    Codec.unboundedMap(Codec.STRING, Codec.STRING)
                            .optionalFieldOf("owner_names", Map.of())
                            .forGetter(SerializedClaimData::ownerNames),
                    Codec.unboundedMap(Codec.STRING, Codec.list(Codec.STRING))
                            .optionalFieldOf("trusted_players", Map.of())
                            .forGetter(SerializedClaimData::trustedPlayers))
            .apply(instance, SerializedClaimData::new));
    /**
     * The legacy flat map is tried first and the structured record second; encoding always picks
     * the right side, so data read in the old layout is rewritten in the structured layout at the
     * next save.
     */
    private static final Codec<ClaimSavedData> CODEC = Codec.either(LEGACY_CODEC, STRUCTURED_CODEC)
            .xmap(
                    either -> either.map(ClaimSavedData::fromLegacyOwners, ClaimSavedData::fromStructured),
                    data -> Either.right(data.toStructuredData()));
    /**
     * Stored under the mod's "chunk_claims" id; the constructor reference supplies an empty
     * instance when nothing is saved yet, and no data-fixer type is given.
     */
    private static final SavedDataType<ClaimSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(ClaimYours.MOD_ID, "chunk_claims"),
            ClaimSavedData::new,
            CODEC,
            null);

    /**
     * Owner UUID in string form per chunk key; a key being present is what marks a chunk as
     * claimed.
     */
    private final Map<String, String> ownersByChunk = new HashMap<>();
    private final Map<String, String> ownerNamesByChunk = new HashMap<>();
    /**
     * Holds UUID strings of players allowed besides the owner; untrustPlayer drops a key once its
     * set becomes empty.
     */
    private final Map<String, Set<String>> trustedPlayersByChunk = new HashMap<>();

    /**
     * Always reads the overworld's storage, so claims from every dimension live in this one
     * object. If the overworld is missing, a new instance attached to no storage is returned, and
     * changes to it are not written out.
     */
    public static ClaimSavedData get(MinecraftServer server) {
        ServerLevel level = server.getLevel(ServerLevel.OVERWORLD);
        if (level == null) {
            return new ClaimSavedData();
        }
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns false without changes when the chunk has any owner, the same player included. On
     * success any leftover trust list under the key is cleared so a new owner does not inherit it.
     */
    public boolean claim(ServerLevel level, ChunkPos chunkPos, UUID ownerUuid, String ownerName) {
        String key = chunkKey(level, chunkPos.x(), chunkPos.z());
        if (ownersByChunk.containsKey(key)) {
            return false;
        }

        ownersByChunk.put(key, ownerUuid.toString());
        ownerNamesByChunk.put(key, ownerName);
        trustedPlayersByChunk.remove(key);
        setDirty();
        return true;
    }

    /**
     * The owner entry decides the result; name and trust list go with it so a later claim starts
     * clean.
     */
    public boolean unclaim(ServerLevel level, ChunkPos chunkPos) {
        String key = chunkKey(level, chunkPos.x(), chunkPos.z());
        String removed = ownersByChunk.remove(key);
        if (removed == null) {
            return false;
        }

        ownerNamesByChunk.remove(key);
        trustedPlayersByChunk.remove(key);
        setDirty();
        return true;
    }

    public Optional<UUID> getOwner(ServerLevel level, ChunkPos chunkPos) {
        return getOwner(level, chunkPos.x(), chunkPos.z());
    }

    /**
     * An owner string that does not parse as a UUID yields empty here, even though the key still
     * exists and claim would still refuse the chunk.
     */
    public Optional<UUID> getOwner(ServerLevel level, int chunkX, int chunkZ) {
        String owner = ownersByChunk.get(chunkKey(level, chunkX, chunkZ));
        if (owner == null) {
            return Optional.empty();
        }

        try {
            return Optional.of(UUID.fromString(owner));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public Optional<String> getOwnerName(ServerLevel level, ChunkPos chunkPos) {
        return getOwnerName(level, chunkPos.x(), chunkPos.z());
    }

    public Optional<String> getOwnerName(ServerLevel level, int chunkX, int chunkZ) {
        String key = chunkKey(level, chunkX, chunkZ);
        String ownerName = ownerNamesByChunk.get(key);
        if (ownerName == null || ownerName.isBlank()) {
            return Optional.empty();
        }

        return Optional.of(ownerName);
    }

    public void setOwnerName(ServerLevel level, ChunkPos chunkPos, String ownerName) {
        setOwnerName(level, chunkPos.x(), chunkPos.z(), ownerName);
    }

    /**
     * Null or blank names are ignored, and repeating the current name does not mark the data
     * dirty.
     */
    public void setOwnerName(ServerLevel level, int chunkX, int chunkZ, String ownerName) {
        if (ownerName == null || ownerName.isBlank()) {
            return;
        }

        String key = chunkKey(level, chunkX, chunkZ);
        String current = ownerNamesByChunk.get(key);
        if (ownerName.equals(current)) {
            return;
        }

        ownerNamesByChunk.put(key, ownerName);
        setDirty();
    }

    public boolean trustPlayer(ServerLevel level, ChunkPos chunkPos, UUID trustedPlayerUuid) {
        return trustPlayer(level, chunkPos.x(), chunkPos.z(), trustedPlayerUuid);
    }

    /**
     * Refuses unclaimed chunks and the owner's own UUID, compared as strings. Returns true only
     * when the player is newly added, so a second identical call returns false.
     */
    public boolean trustPlayer(ServerLevel level, int chunkX, int chunkZ, UUID trustedPlayerUuid) {
        String key = chunkKey(level, chunkX, chunkZ);
        String owner = ownersByChunk.get(key);
        if (owner == null || owner.equals(trustedPlayerUuid.toString())) {
            return false;
        }

        Set<String> trusted = trustedPlayersByChunk.computeIfAbsent(key, ignored -> new HashSet<>());
        boolean changed = trusted.add(trustedPlayerUuid.toString());
        if (changed) {
            setDirty();
        }

        return changed;
    }

    public boolean untrustPlayer(ServerLevel level, ChunkPos chunkPos, UUID trustedPlayerUuid) {
        return untrustPlayer(level, chunkPos.x(), chunkPos.z(), trustedPlayerUuid);
    }

    public boolean untrustPlayer(ServerLevel level, int chunkX, int chunkZ, UUID trustedPlayerUuid) {
        String key = chunkKey(level, chunkX, chunkZ);
        Set<String> trusted = trustedPlayersByChunk.get(key);
        if (trusted == null) {
            return false;
        }

        boolean changed = trusted.remove(trustedPlayerUuid.toString());
        // Dropping the emptied set keeps empty entries out of the map and out of the saved
        // "trusted_players" field.
        if (trusted.isEmpty()) {
            trustedPlayersByChunk.remove(key);
        }

        if (changed) {
            setDirty();
        }

        return changed;
    }

    /**
     * Looks only at the trust set and does not consult the owner, so callers check ownership
     * separately.
     */
    public boolean isTrusted(ServerLevel level, int chunkX, int chunkZ, UUID playerUuid) {
        String key = chunkKey(level, chunkX, chunkZ);
        Set<String> trusted = trustedPlayersByChunk.get(key);
        if (trusted == null) {
            return false;
        }

        return trusted.contains(playerUuid.toString());
    }

    /**
     * Builds a fresh set of parsed UUIDs each call, skipping entries that fail to parse; with
     * nothing stored, the immutable empty set is returned, so callers must not add to the result.
     */
    public Set<UUID> getTrustedPlayers(ServerLevel level, int chunkX, int chunkZ) {
        String key = chunkKey(level, chunkX, chunkZ);
        Set<String> trusted = trustedPlayersByChunk.get(key);
        if (trusted == null || trusted.isEmpty()) {
            return Collections.emptySet();
        }

        Set<UUID> resolved = new HashSet<>();
        for (String trustedId : trusted) {
            try {
                resolved.add(UUID.fromString(trustedId));
            } catch (IllegalArgumentException ignored) {
                // Ignore invalid persisted IDs.
            }
        }

        return resolved;
    }

    /**
     * Legacy input carries owners only, so names and trust lists start empty.
     */
    private static ClaimSavedData fromLegacyOwners(Map<String, String> legacyOwners) {
        ClaimSavedData data = new ClaimSavedData();
        data.ownersByChunk.putAll(legacyOwners);
        return data;
    }

    private static ClaimSavedData fromStructured(SerializedClaimData serializedData) {
        ClaimSavedData data = new ClaimSavedData();
        data.ownersByChunk.putAll(serializedData.owners());
        data.ownerNamesByChunk.putAll(serializedData.ownerNames());
        // Lists become HashSets, so duplicate IDs in the file collapse into one entry.
        for (Map.Entry<String, List<String>> entry : serializedData.trustedPlayers().entrySet()) {
            data.trustedPlayersByChunk.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        return data;
    }

    /**
     * Copies every map so the record handed to the encoder is separate from the live maps; trust
     * lists come out in HashSet iteration order, which is not fixed.
     */
    private SerializedClaimData toStructuredData() {
        Map<String, List<String>> serializedTrusted = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : trustedPlayersByChunk.entrySet()) {
            serializedTrusted.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }

        return new SerializedClaimData(new HashMap<>(ownersByChunk), new HashMap<>(ownerNamesByChunk), serializedTrusted);
    }

    /**
     * Joins the dimension key, a colon and the coordinates, so chunk (3, -2) ends in ":3,-2" and
     * equal coordinates in different dimensions get different keys.
     */
    private static String chunkKey(ServerLevel level, int chunkX, int chunkZ) {
        return level.dimension() + ":" + chunkX + "," + chunkZ;
    }

    private record SerializedClaimData(
            Map<String, String> owners,
            Map<String, String> ownerNames,
            Map<String, List<String>> trustedPlayers) {
    }
}

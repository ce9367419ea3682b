// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /**
     * An optional field that holds its default value is left out.
     */
    public void encode(A value, JsonObject object) {
        if (!(optional && defaultValue.equals(value))) {
            object.add(name, codec.encode(value));
        }
    }

    public A decode(JsonObject object) {
        JsonElement json = object.get(name);
        if (json == null && optional) {
            return defaultValue;
        }
        // A missing required field throws here, where DataFixerUpper instead returns a DataResult
        // error carrying this message.
        if (json == null) {
            throw new IllegalArgumentException("No key " + name + " in " + object);
        }
        return codec.decode(json);
    }
}

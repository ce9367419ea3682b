// Stand-in for DataFixerUpper's Codec: encodes to and decodes from Gson trees; a decode that does not fit
// throws IllegalArgumentException.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (!(json instanceof JsonPrimitive primitive && primitive.isString())) {
            throw new IllegalArgumentException("Not a string: " + json);
        }
        return primitive.getAsString();
    });

    JsonElement encode(A value);

    A decode(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    static JsonObject object(JsonElement json) {
        if (!(json instanceof JsonObject object)) {
            throw new IllegalArgumentException("Not an object: " + json);
        }
        return object;
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return of(map -> {
            JsonObject object = new JsonObject();
            map.forEach((key, value) -> object.add(keyCodec.encode(key).getAsString(), elementCodec.encode(value)));
            return object;
        }, json -> {
            // Builds a mutable HashMap, where DataFixerUpper's map codec returns an immutable map.
            Map<K, V> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : object(json).entrySet()) {
                map.put(keyCodec.decode(new JsonPrimitive(entry.getKey())), elementCodec.decode(entry.getValue()));
            }
            return map;
        });
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) {
        return of(list -> {
            JsonArray array = new JsonArray();
            list.forEach(element -> array.add(elementCodec.encode(element)));
            return array;
        }, json -> {
            if (!(json instanceof JsonArray array)) {
                throw new IllegalArgumentException("Not a list: " + json);
            }
            // Builds a mutable ArrayList, where DataFixerUpper's list codec returns an immutable
            // list.
            List<E> list = new ArrayList<>();
            array.forEach(element -> list.add(elementCodec.decode(element)));
            return list;
        });
    }

    /**
     * Decodes with the first codec, and with the second when the first does not fit.
     */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return of(either -> either.map(first::encode, second::encode), json -> {
            try {
                return Either.left(first.decode(json));
            } catch (IllegalArgumentException notFirst) {
                return Either.right(second.decode(json));
            }
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }
}

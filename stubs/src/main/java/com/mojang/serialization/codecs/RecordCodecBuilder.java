// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record built from named fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void encode(O value, JsonObject object) {
        field.encode(getter.apply(value), object);
    }

    public static final class Instance<O> {
        /**
         * Only a three-field group exists here; DataFixerUpper's Instance has groups of one to
         * sixteen fields.
         */
        public <T1, T2, T3> P3<O, T1, T2, T3> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new P3<>(t1, t2, t3);
        }
    }

    public record P3<O, T1, T2, T3>(
            RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        public Codec<O> apply(Instance<O> instance, Function3<T1, T2, T3, O> constructor) {
            return Codec.of(value -> {
                JsonObject object = new JsonObject();
                t1.encode(value, object);
                t2.encode(value, object);
                t3.encode(value, object);
                return object;
            }, json -> {
                JsonObject object = Codec.object(json);
                return constructor.apply(t1.field.decode(object), t2.field.decode(object), t3.field.decode(object));
            });
        }
    }
}

/*
 * Lets the BSON POJO mapping store Map properties with enum keys as sub-documents whose field
 * names are the constant names. The provider answers only for a Map type with two type parameters
 * whose first is an enum, and it pairs that type with the registry's codec for the value type.
 * Encoding writes null for a null or empty map. Decoding builds a map of the declared property
 * type and reads each value through the paired codec.
 */
package com.drarotro.common.db.codec;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.bson.BsonReader;
import org.bson.BsonType;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecConfigurationException;
import org.bson.codecs.pojo.PropertyCodecProvider;
import org.bson.codecs.pojo.PropertyCodecRegistry;
import org.bson.codecs.pojo.TypeWithTypeParameters;

public class HashMapEnumCodecProvider implements PropertyCodecProvider {

	@SuppressWarnings("unchecked")
	@Override
	public <T> Codec<T> get(final TypeWithTypeParameters<T> type, final PropertyCodecRegistry registry) {
		if (Map.class.isAssignableFrom(type.getType())) {
			if (type.getTypeParameters().size() == 2) {
				if (type.getTypeParameters().get(0).getType().isEnum()) {
					final Codec<?> valueCodec = registry.get(type.getTypeParameters().get(1));
					return (Codec<T>) new HashMapEnumCodec(type.getType(), type.getTypeParameters().get(0).getType(), valueCodec);
				}
			}
		}
		// Returning null for any other type lets the framework try other property codec providers.
		return null;
	}

	private final static class HashMapEnumCodec<E extends Enum<E>, T> implements Codec<Map<E, T>> {

		private final Class<Map<E, T>> encoderClass;
		private final Codec<T> valueCodec;
		private final Class<E> clazzE;

		private HashMapEnumCodec(final Class<Map<E, T>> encoderClass, final Class<E> clazzE, final Codec<T> valueCodec) {
			this.encoderClass = encoderClass;
			this.valueCodec = valueCodec;
			this.clazzE = clazzE;
		}

		@Override
		public void encode(final BsonWriter writer, final Map<E, T> map, final EncoderContext encoderContext) {
			if (map == null || map.isEmpty()) {
				// An empty map is stored exactly like a null one.
				writer.writeNull();
			} else {
				writer.writeStartDocument();
				map.forEach((k, v) -> {
					// Keys are written with name, matching Enum.valueOf used by decode.
					writer.writeName(k.name());
					valueCodec.encode(writer, v, encoderContext);
				});
				writer.writeEndDocument();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public Map<E, T> decode(final BsonReader reader, final DecoderContext context) {
			// Yields a map of the type the property declares.
			final Map<E, T> map = newMap();
			reader.readStartDocument();
			while (reader.readBsonType() != BsonType.END_OF_DOCUMENT) {
				final String e = reader.readName();
				// A name with no matching constant makes Enum.valueOf throw
				// IllegalArgumentException. If a name repeats, the later value replaces the
				// earlier one.
				map.put(Enum.valueOf(this.clazzE, e), valueCodec.decode(reader, context));
			}
			reader.readEndDocument();
			return map;
		}

		/**
		 * Chooses the implementation from what the declared type can hold: a HashMap for Map or
		 * HashMap, an EnumMap when that fits, and otherwise the type's own no-argument
		 * constructor. An interface such as SortedMap has no constructor, so it ends in
		 * CodecConfigurationException.
		 */
		private Map<E, T> newMap() {
			if (this.encoderClass.isAssignableFrom(HashMap.class)) {
				return new HashMap<>();
			}
			if (this.encoderClass.isAssignableFrom(EnumMap.class)) {
				return new EnumMap<>(this.clazzE);
			}
			try {
				return this.encoderClass.getDeclaredConstructor().newInstance();
			} catch (final ReflectiveOperationException e) {
				throw new CodecConfigurationException("Cannot create map of type " + this.encoderClass.getName(), e);
			}
		}

		@Override
		public Class<Map<E, T>> getEncoderClass() {
			return this.encoderClass;
		}
	}
}

/*
 * Supplies the BSON POJO codec for OBPairValue properties that carry exactly two type parameters.
 * It asks the property registry for codecs matching the key and value types and wraps them in a
 * private codec. That codec writes a pair as a subdocument with "key" then "value", or as BSON
 * null when the pair is null, and reads the two values back in the same order.
 */
package com.drarotro.common.db.codec;

import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.pojo.PropertyCodecProvider;
import org.bson.codecs.pojo.PropertyCodecRegistry;
import org.bson.codecs.pojo.TypeWithTypeParameters;

/**
 * Property codec provider that provides codecs for OBPairValue<K, V>
 */
public class OBPairValuePropertyCodecProvider implements PropertyCodecProvider {
    
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> Codec<T> get(final TypeWithTypeParameters<T> type, final PropertyCodecRegistry registry) {
        // Returning null tells the registry that this provider does not handle the type, so a raw
        // OBPairValue, or one without two parameters, falls through to other providers.
        if (!OBPairValue.class.isAssignableFrom(type.getType()) || type.getTypeParameters().size() != 2) {
            return null;
        }
        
        Codec<?> key;
        Codec<?> value;
        // Parameter 0 is the key type and parameter 1 the value type, and the registry resolves
        // each one, so nested generic types also get matching codecs.
        key = registry.get(type.getTypeParameters().get(0));
        value = registry.get(type.getTypeParameters().get(1));
        
        // Built raw because the wildcard codecs cannot be matched to K and V at compile time,
        // which is why the unchecked and rawtypes warnings are suppressed.
        return new OBPairValueCodec(
                type.getType(),
                key,
                value);
    }
    
    private static final class OBPairValueCodec<K, V> implements Codec<OBPairValue<K, V>> {
        private final Class<OBPairValue<K, V>> encoderClass;
        private final Codec<K> codecK;
        private final Codec<V> codecV;
        
        private OBPairValueCodec(final Class<OBPairValue<K, V>> encoderClass, final Codec<K> codecK, final Codec<V> codecV) {
            this.encoderClass = encoderClass;
            this.codecK = codecK;
            this.codecV = codecV;
        }
        
        @Override
        public void encode(final BsonWriter writer, final OBPairValue<K, V> optionalValue, final EncoderContext encoderContext) {
            if (optionalValue == null) {
                writer.writeNull();
            } else {
                writer.writeStartDocument();
                // The field names are written for readability in the stored document, but decode
                // below does not check them.
                writer.writeName("key");
                codecK.encode(writer, optionalValue.getKey(), encoderContext);
                writer.writeName("value");
                codecV.encode(writer, optionalValue.getValue(), encoderContext);
                writer.writeEndDocument();
            }
        }
        
        @Override
        public OBPairValue<K, V> decode(final BsonReader reader, final DecoderContext context) {
            reader.readStartDocument();
            // The key and value are read by position, so this relies on key being stored before
            // value, exactly as encode writes them.
            K key = codecK.decode(reader, context);
            V value = codecV.decode(reader, context);
            reader.readEndDocument();
            return new OBPairValue<>(key,value);
        }
        
        @Override
        public Class<OBPairValue<K, V>> getEncoderClass() {
            return encoderClass;
        }
    }
}

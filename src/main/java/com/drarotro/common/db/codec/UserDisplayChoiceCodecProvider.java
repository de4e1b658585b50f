/*
 * Supplies a codec for any property whose type implements IUserDisplayChoice. A choice is encoded
 * as a subdocument with a "type" string, a "key" holding the enum constant name, and a boolean
 * "value" only for UserDisplayChoiceBool; a null choice becomes BSON null. Decoding reads type and
 * key, and builds an object only when type is "UserDisplayChoiceBool", returning null for any
 * other type.
 */
package com.drarotro.common.db.codec;

import com.drarotro.easycapture.core.model.users.profil.IUserDisplayChoice;
import com.drarotro.easycapture.core.model.users.profil.UserDisplayChoiceBool;
import com.drarotro.easycapture.core.model.users.profil.UserDisplayChoiceID;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.pojo.PropertyCodecProvider;
import org.bson.codecs.pojo.PropertyCodecRegistry;
import org.bson.codecs.pojo.TypeWithTypeParameters;

public class UserDisplayChoiceCodecProvider implements PropertyCodecProvider {
    
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> Codec<T> get(final TypeWithTypeParameters<T> type, final PropertyCodecRegistry codecRegistry) {
        // Null lets other providers handle the type; unlike the pair provider, the type parameters
        // are not inspected here.
        if (!IUserDisplayChoice.class.isAssignableFrom(type.getType())) return null;
        
        return new IUserDisplayChoiceCodec(type.getType());
    }
    
    private static final class IUserDisplayChoiceCodec<T> implements Codec<IUserDisplayChoice<T>> {
        
        private final Class<IUserDisplayChoice<T>> encoderClass;
        
        private IUserDisplayChoiceCodec(final Class<IUserDisplayChoice<T>> encoderClass) {
            this.encoderClass = encoderClass;
        }
        
        @Override
        public void encode(final BsonWriter writer, final IUserDisplayChoice<T> userDisplayChoiceValue, final EncoderContext encoderContext) {
            if (userDisplayChoiceValue == null) {
                writer.writeNull();
                return;
            }
            
            writer.writeStartDocument();
            writer.writeString("type", userDisplayChoiceValue.getType());
            // The key is stored by its name(), and decode maps it back with
            // UserDisplayChoiceID.valueOf, so renaming a constant leaves stored documents whose
            // key no longer resolves.
            writer.writeString("key", userDisplayChoiceValue.getKey().name());
            
            // Only the boolean variant carries a "value" field; other implementations are stored
            // with type and key alone.
            if (userDisplayChoiceValue instanceof UserDisplayChoiceBool)
                writer.writeBoolean("value", ((UserDisplayChoiceBool)userDisplayChoiceValue).getValue());
            
            writer.writeEndDocument();
        }
        
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public IUserDisplayChoice<T> decode(final BsonReader reader, final DecoderContext decoderContext) {
            reader.readStartDocument();
            // The named reads check field names in the order they were written: type, then key,
            // then value.
            String type = reader.readString("type");
            String key = reader.readString("key");
            
            IUserDisplayChoice result = null;
            
            // For example, type "UserDisplayChoiceBool" with value true yields a
            // UserDisplayChoiceBool holding true for the decoded key.
            if (type != null) {
                if (type.equals("UserDisplayChoiceBool")) {
                    result = new UserDisplayChoiceBool(UserDisplayChoiceID.valueOf(key), reader.readBoolean("value"));
                }
            }
            
            reader.readEndDocument();
            return result;
        }
        
        @Override
        public Class<IUserDisplayChoice<T>> getEncoderClass() {
            return encoderClass;
        }
    }
}

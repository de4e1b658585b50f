/*
 * Stores and loads ARLine values in BSON by passing each one to the RBarcode codec or the RLine
 * codec taken from the registry. The provider hands out an ARLineCodec only for the exact ARLine
 * class. decode first scans the document to choose a codec, then rewinds so the chosen codec reads
 * it from the start.
 */
package com.drarotro.common.db.codec;

import com.drarotro.easycapture.core.model.sourceinformation.rdocument.ARLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RBarcode;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;

import org.bson.BsonReader;
import org.bson.BsonReaderMark;
import org.bson.BsonType;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistry;

public class ARLineCodecProvider implements CodecProvider {

	/**
	 * Any other class, including a subclass of ARLine, gets null, so the registry goes on to its
	 * other providers.
	 */
	public <T> Codec<T> get(Class<T> clazz, CodecRegistry registry) {
		if (clazz == ARLine.class) {
			return (Codec<T>) new ARLineCodec(registry);
		}
		return null;
	}

	public static class ARLineCodec implements Codec<ARLine> {

		/**
		 * Both codecs are looked up once, at construction, so the registry must already be able to
		 * supply RBarcode and RLine.
		 */
		private final Codec<RBarcode> rBarcodeCodec;
		private final Codec<RLine> rLineCodec;

		public ARLineCodec(CodecRegistry registry) {
			this.rBarcodeCodec = registry.get(RBarcode.class);
			this.rLineCodec = registry.get(RLine.class);
		}

		@Override
		public void encode(final BsonWriter writer, final ARLine value, final EncoderContext encoderContext) {
			// Anything that is not an RBarcode goes to the RLine codec.
			if (value instanceof RBarcode) this.rBarcodeCodec.encode(writer, (RBarcode) value, encoderContext);
			else this.rLineCodec.encode(writer, (RLine) value, encoderContext);

		}

		@Override
		public ARLine decode(final BsonReader reader, final DecoderContext decoderContext) {
			// check if field format exists
			final BsonReaderMark readerMark = reader.getMark();
			// A top-level field named "format" anywhere in the document selects RBarcode. For
			// example, in {text, format} the scan stops after reading the second name.
			boolean barcodeFound = false;
			try {
				reader.readStartDocument();
				BsonType bsonTypeRead = reader.readBsonType();

				while (!barcodeFound && bsonTypeRead != BsonType.END_OF_DOCUMENT) {
					barcodeFound = reader.readName().equals("format");
					reader.skipValue();
					bsonTypeRead = reader.readBsonType();
				}
			} catch (Exception e) {
				// Error reading bson so it must be a ARLine
			}
			// The rewind runs whatever the scan consumed, even after a read error, so either codec
			// starts at the document's opening.
			readerMark.reset();
			if (barcodeFound) {
				return this.rBarcodeCodec.decode(reader, decoderContext);
			} else {
				return this.rLineCodec.decode(reader, decoderContext);
			}
		}

		@Override
		public Class<ARLine> getEncoderClass() {
			return ARLine.class;
		}
	}
}

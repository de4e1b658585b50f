/*
 * Keeps override transcoding values in a MongoDB collection through the GenericMongoDAO base. Each
 * document holds a parent template id, an extractor id, a transcoded value and an idSources array
 * of the sources that share it. The removal methods take three steps in order: delete documents
 * owned only by the sources being removed, pull those sources out of documents shared with others,
 * then sweep documents left with no sources. initCollection builds the indexes, one of them unique
 * over all four fields.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl.transcod;

import static com.mongodb.client.model.Filters.all;
import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.in;
import static com.mongodb.client.model.Filters.or;
import static com.mongodb.client.model.Filters.size;
import static com.mongodb.client.model.Updates.pullByFilter;

import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAO;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.IterableUtils;

public class OverrideTranscodValueDAOMongo extends GenericMongoDAO<OverrideTranscodValue> implements OverrideTranscodValueDAO {

	public static final String COLLECTION_NAME = "OVERRIDE_TRANSCOD_VALUE_COLLECTION";

	@Inject
	public OverrideTranscodValueDAOMongo(@Assisted HostContext pHostContext) {
		super(pHostContext, OverrideTranscodValue.class, COLLECTION_NAME);
	}

	@Override
	public void initCollection() {
		createCollectionIndex(Arrays.asList(new OBPairValue<>("idExtractor", 1),
						new OBPairValue<>("parentIDTemplate", 1), new OBPairValue<>("idSources", 1)),
				"idExtractorAndTemplateAndSource");

		// The index named AllIn is dropped before AllIn_unique is built. The new index is unique,
		// so a second document with the same template, sources, extractor and transcoded value is
		// refused.
		removeIndexByName("AllIn");
		createCollectionIndex(Arrays.asList(new OBPairValue<>("parentIDTemplate", 1),
						new OBPairValue<>("idSources", 1), new OBPairValue<>("idExtractor", 1), new OBPairValue<>("transcodedValue", 1)),
				"AllIn_unique", true);
	}

	@Override
	public Iterable<OverrideTranscodValue> getOverrrideTranscodValues(String idSource, String parentIDTemplate, String idExtractor, int page, int limit) {
		FindIterable<OverrideTranscodValue> mc = mongoDatabaseCollection.find(
				and(eq("idSources", idSource),
						eq("idExtractor", idExtractor),
						eq("parentIDTemplate", parentIDTemplate)));
		// A limit of -1 returns every match. Otherwise page is zero-based: page 2 with limit 20
		// skips 40 documents and returns up to 20.
		if (limit != -1) {
			mc.skip(limit * page).limit(limit);
		}

		return mc;
	}

	@Override
	public OverrideTranscodValue getOverrrideTranscodValue(String idSource, String parentIDTemplate, String idExtractor, String value) {
		if (value != null) {
			// Each double quote gets a backslash before it, so a"b is looked up as a\"b. A null
			// value is left as is and matched by eq as null; first() gives null when nothing
			// matches.
			value = value.replaceAll("\"", "\\\\\"");
		}
		return mongoDatabaseCollection.find(
				and(eq("idSources", idSource),
						eq("idExtractor", idExtractor),
						eq("parentIDTemplate", parentIDTemplate),
						eq("transcodedValue", value)

				)

		).first();
	}

	@Override
	public void removeByParentTemplateAndSource(String parentTemplate, String idSource, String idExtractor, String transcodedValue) {

		// eq on an array field matches any element, and size 1 narrows this to documents whose
		// only source is idSource, so shared documents survive this delete.
		mongoDatabaseCollection.deleteMany(
				and(
						eq("idSources", idSource),
						size("idSources", 1),
						eq("idExtractor", idExtractor),
						eq("parentIDTemplate", parentTemplate),
						eq("transcodedValue", transcodedValue)
				)
		);

		// Documents still shared with other sources lose idSource from their array, so [A,B]
		// becomes [B].
		mongoDatabaseCollection.updateMany(and(
						in("idSources", idSource),
						eq("idExtractor", idExtractor),
						eq("parentIDTemplate", parentTemplate),
						eq("transcodedValue", transcodedValue)),
				pullByFilter(in("idSources", idSource))
		);
		// Sweeps documents whose source arrays ended up empty.
		removeUnusedOverrideTranscods();
	}

	@Override
	public void removeByParentTemplateAndSource(String parentTemplate, Iterable<String> idSource, String idExtractor) {

		// The sources are copied to a list because their count and the in filters need a List.
		List<String> idSources = IterableUtils.toList(idSource);
		// A document is deleted when its sources are exactly the given set, in any order, or when
		// it has one source from the set. With [A,B] given, [B,A] and [A] are deleted but [A,B,C]
		// is not.
		mongoDatabaseCollection.deleteMany(and(
						or(and(size("idSources", idSources.size()), all("idSources", idSource)),
								and(size("idSources", 1), in("idSources", idSources))),
						eq("idExtractor", idExtractor),
						eq("parentIDTemplate", parentTemplate)
				)
		);

		// Surviving documents lose every given source, so [A,B,C] becomes [C].
		mongoDatabaseCollection.updateMany(and(
						in("idSources", idSources),
						eq("idExtractor", idExtractor),
						eq("parentIDTemplate", parentTemplate)),
				pullByFilter(in("idSources", idSources))
		);
		removeUnusedOverrideTranscods();
	}

	@Override
	public void removeByParentTemplateAndSource(String parentTemplate, String idSource) {
		// With no extractor or value filter, this covers every override of the template that
		// involves idSource.
		mongoDatabaseCollection.deleteMany(and(
				eq("idSources", idSource),
				size("idSources", 1),
				eq("parentIDTemplate", parentTemplate)
				)
		);

		mongoDatabaseCollection.updateMany(and(
				eq("idSources", idSource),
				eq("parentIDTemplate", parentTemplate)),
				pullByFilter(in("idSources", idSource))
		);
		removeUnusedOverrideTranscods();
	}

	@Override
	public void removeUnusedOverrideTranscods(){
		// Matches documents with no idSources field or with an empty array.
		mongoDatabaseCollection.deleteMany(
			Filters.or(
					Filters.exists("idSources", false),
					Filters.size("idSources", 0)
			)
		);
	}

	@Override
	public long deleteOrphan(List<String> pIds) {
		// Deletes single-source documents whose one source (idSources.0) is not in pIds, and
		// returns how many were deleted. Documents with several sources are never touched. An
		// empty pIds removes every single-source document.
		return mongoDatabaseCollection.deleteMany(Filters.and(
				Filters.size("idSources", 1), Filters.nin("idSources.0", pIds))).getDeletedCount();
	}
}

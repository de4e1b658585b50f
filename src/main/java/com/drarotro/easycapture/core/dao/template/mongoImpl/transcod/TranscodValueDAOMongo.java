/*
 * Keeps base transcoding values in a MongoDB collection through the GenericMongoDAO base.
 * Documents are keyed by parent template, extractor, transcoded value and an idSources array that
 * lets several sources share one document. Lookups, an existence check and paged reads filter on
 * these fields. addSharedSourceToTranscod widens the sharing. The removal methods delete documents
 * owned only by the removed sources, pull those sources from shared documents, then sweep
 * documents left with no sources.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl.transcod;

import static com.mongodb.client.model.Filters.all;
import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Filters.in;
import static com.mongodb.client.model.Filters.or;
import static com.mongodb.client.model.Filters.size;
import static com.mongodb.client.model.Updates.addEachToSet;
import static com.mongodb.client.model.Updates.pullByFilter;

import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.IterableUtils;

public class TranscodValueDAOMongo extends GenericMongoDAO<TranscodValue> implements TranscodValueDAO {

	public static final String COLLECTION_NAME = "TRANSCOD_VALUE_COLLECTION";

	@Inject
	public TranscodValueDAOMongo(@Assisted HostContext pHostContext) {
		super(pHostContext, TranscodValue.class, COLLECTION_NAME);
	}

	@Override
	public void initCollection() {
		createCollectionIndex(Arrays.asList(new OBPairValue<>("idExtractor", 1),
						new OBPairValue<>("parentIDTemplate", 1), new OBPairValue<>("idSources", 1)),
				"idExtractorAndTemplateAndSource");
		createCollectionIndex(Collections.singletonList(new OBPairValue<>("idSources", 1)),
				"idSourcesOnly");

		// The old index is dropped before its unique replacement is built over the same four
		// fields. From then on, duplicate template, sources, extractor and value combinations are
		// refused.
		removeIndexByName("parentIDTemplate_idSources_idExtractor_transcodedValue");
		createCollectionIndex(Arrays.asList(new OBPairValue<>("parentIDTemplate", 1),
						new OBPairValue<>("idSources", 1), new OBPairValue<>("idExtractor", 1), new OBPairValue<>("transcodedValue", 1)),
				"parentIDTemplate_idSources_idExtractor_transcodedValue_unique", true);
	}

	@Override
	public Iterable<TranscodValue> getTranscodValues(String parentIDTemplate, String idSource, String idExtractor, final int page, final int limit) {
		// A null or empty extractor returns an empty list without querying.
		if (idExtractor != null && !idExtractor.isEmpty()) {
			FindIterable<TranscodValue> mc = mongoDatabaseCollection.find(
					and(
							eq("idExtractor", idExtractor),
							eq("idSources", idSource),
							eq("parentIDTemplate", parentIDTemplate)));
			// A limit of -1 returns every match. Otherwise page 1 with limit 50 skips 50 documents
			// and returns up to 50.
			if (limit != -1) {
				mc.skip(limit * page).limit(limit);
			}

			return mc;
		}
		return Collections.emptyList();
	}

	@Override
	public void removeByParentTemplateAndSource(String parentTemplate, Iterable<String> idSource, String idExtractor, String transcodedValue) {
		List<String> idSources = IterableUtils.toList(idSource);

		// A document is deleted when its sources are exactly the given set, in any order, or when
		// it has one source from the set. With [A,B] given, [B,A] and [B] go, while [A,B,C] stays
		// for the pull below.
		mongoDatabaseCollection.deleteMany(and(
				eq("idExtractor", idExtractor),
				or(
						and(size("idSources", idSources.size()), all("idSources", idSource)),
						and(size("idSources", 1), in("idSources", idSources))
				),
				eq("parentIDTemplate", parentTemplate),
				eq("transcodedValue", transcodedValue)

				)
		);

		// Remaining documents with this value lose every given source, so [A,B,C] becomes [C].
		mongoDatabaseCollection.updateMany(and(
						eq("idExtractor", idExtractor),
						in("idSources", idSource),
						eq("parentIDTemplate", parentTemplate),
						eq("transcodedValue", transcodedValue)),
				pullByFilter(in("idSources", idSource))
		);
		// Removes documents that the pull left with no sources.
		removeUnusedTranscods();

	}

	@Override
	public void removeByParentTemplateAndSource(String parentTemplate, Iterable<String> idSource, String idExtractor) {
		// Empty or missing-source documents are swept both before and after the removal.
		removeUnusedTranscods();
		List<String> idSources = IterableUtils.toList(idSource);

		mongoDatabaseCollection.deleteMany(and(
				eq("idExtractor", idExtractor),
				or(
						and(size("idSources", idSources.size()), all("idSources", idSource)),
						and(size("idSources", 1), in("idSources", idSources))
				),
				eq("parentIDTemplate", parentTemplate)
				)
		);

		mongoDatabaseCollection.updateMany(and(
						eq("idExtractor", idExtractor),
						in("idSources", idSource),
						eq("parentIDTemplate", parentTemplate)),
				pullByFilter(in("idSources", idSource))
		);
		removeUnusedTranscods();
	}

	@Override
	public void removeByParentTemplateAndSource(String parentTemplate, String idSource) {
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
		removeUnusedTranscods();
	}

	@Override
	public boolean isTranscodExist(String idSource, String parentID, String idExtractor) {
		// Any matching document, whatever its transcoded value, counts as existing.
		return mongoDatabaseCollection.countDocuments(and(
				eq("idExtractor", idExtractor),
				eq("idSources", idSource),
				eq("parentIDTemplate", parentID)
		)) > 0;
	}

	@Override
	public Iterable<TranscodValue> getTranscodValues(String parentIDTemplate, String idSource) {
		// Unpaged, and spans every extractor of the template.
		return mongoDatabaseCollection.find(and(
				eq("idSources", idSource),
				eq("parentIDTemplate", parentIDTemplate)));
	}

	@Override
	public void addSharedSourceToTranscod(String parentID, String idSource, List<String> newIds) {
		// Each id in newIds is added to every document of the template that holds idSource,
		// skipping ids already present. A document [A] given [B,A] becomes [A,B].
		mongoDatabaseCollection.updateMany(and(
				eq("idSources", idSource),
				eq("parentIDTemplate", parentID)),
				addEachToSet("idSources", newIds)
		);

	}

	@Override
	public void removeUnusedTranscods(){
		// Matches documents with no idSources field or an empty array.
		mongoDatabaseCollection.deleteMany(or(
				Filters.exists("idSources", false),
				Filters.size("idSources", 0)
				));
	}

	@Override
	public long deleteOrphan(List<String> pIds) {
		// Deletes single-source documents whose one source is not in pIds and returns the count.
		// Shared documents are never removed here, and an empty pIds deletes every single-source
		// document.
		return mongoDatabaseCollection.deleteMany(Filters.and(
				Filters.size("idSources", 1), Filters.nin("idSources.0", pIds))).getDeletedCount();
	}

}

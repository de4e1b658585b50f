/*
 * Turns a collection of document beans into a sorted, paged list of DocumentInformation for one
 * user. getFilteredDocuments streams the beans, sorts them when a column key is given, then skips
 * and limits by page, and each remaining bean is converted with its template and third-party type.
 * Templates and third-party types are resolved through two per-instance HashMaps, so beans that
 * share an ID cost one load or one scan. The sort key is chosen by matching the column key against
 * DocumentInformation constants; any other key is treated as an index extractor ID from the first
 * bean whose template loads.
 */
package com.drarotro.easycapture.core.model.bean;

import com.google.common.collect.Streams;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.consistency.ConsistencyValue;
import com.drarotro.easycapture.core.model.output.dms.usergroup.ARawDMSAccess;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DocumentBeanFilter {

	private final Iterable<DocumentBean>                       documentBeans;
	private final String                                       pColumnToSort;
	private final boolean                                      sortAscending;
	private final HostConfiguration                            hostConfiguration;
	private final Iterable<ThirdPartType>                      thirdPartTypes;
	/**
	 * Cache keyed by part type ID; a null value records an ID with no match so the type list is
	 * not scanned again.
	 */
	private final HashMap<String, ThirdPartType>               thirdPartTypeCached = new HashMap<>();
	private final Function<String, Template>                   templateLoader;
	/**
	 * Template cache keyed by template ID; loader results are stored even when null, and
	 * containsKey is checked so a cached null is not reloaded.
	 */
	private final HashMap<String, Template>                    templateCached      = new HashMap<>();
	private final OBUser                                       user;
	/**
	 * Page size; zero or negative disables paging entirely and page is then ignored.
	 */
	private final long						                   limit;
	/**
	 * Zero-based page index; values below 1 act as page 0.
	 */
	private final long						                   page;

	public DocumentBeanFilter(HostConfiguration hostConfiguration, Iterable<DocumentBean> documentBeans,
			Iterable<ThirdPartType> thirdPartTypes, Function<String, Template> templateLoader, OBUser user, String pColumnToSort, boolean sortAscending,
			long limit, long page) {
		this.user = user;
		this.documentBeans = documentBeans;
		this.thirdPartTypes = thirdPartTypes;
		this.hostConfiguration = hostConfiguration;
		this.templateLoader = templateLoader;
		this.pColumnToSort = pColumnToSort;
		this.sortAscending = sortAscending;
		this.limit = limit;
		this.page = page;
	}

	public List<DocumentInformation> getFilteredAndReadyDocuments() {
		// Sorting has usually filled both caches, so this conversion rarely calls the template
		// loader again.
		return getFilteredDocuments().map(b -> b.toDocumentInformation(loadTemplate(b), user, loadPartType(b))).collect(Collectors.toList());
	}

private Stream<DocumentBean> getFilteredDocuments() {
    if (documentBeans == null) {
        return Stream.empty();
    }

    Stream<DocumentBean> result = Streams.stream(documentBeans);

    // A null or empty column key keeps the input order.
    if (pColumnToSort != null && !pColumnToSort.isEmpty()) {
        result = sortDocuments(result);
    }

    if (limit > 0) {
        // Example: limit 20, page 2 skips 40 beans and returns beans 41 to 60; page 0 returns the
        // first 20.
        if (page >= 1) {
            result = result.skip(page * limit);
        }
        result = result.limit(limit);
    }

    return result;
}
	private Stream<DocumentBean> sortDocuments(Stream<DocumentBean> documents) {
		Comparator<DocumentBean> comparator = buildComparator();
		
		// A key that matches no column and no sortable extractor leaves the order untouched, and
		// the tie-breaker and direction are not applied.
		if (comparator == null) {
			return documents;
		}

		// Document number breaks ties so equal keys still get a fixed order; it is added before
		// reversal, so descending order reverses the ties too.
		comparator = comparator.thenComparingLong(DocumentBean::getDocumentNumber);
		
		if (!sortAscending) {
			comparator = comparator.reversed();
		}
		return documents.sorted(comparator);
	}

	private Comparator<DocumentBean> buildComparator() {
		if (DocumentInformation.BEAN_THIRDPARTNAME.equals(pColumnToSort) || DocumentInformation.BEAN_BUYERNAME.equals(pColumnToSort) || DocumentInformation.BEAN_DOCUMENTTYPE.equals(pColumnToSort) ||
				DocumentInformation.BEAN_FILENAME.equals(pColumnToSort) || DocumentInformation.BEAN_DISPLAY_STATE.equals(pColumnToSort)) {
			// Text columns are compared in lowercase, so the sort ignores case.
			return Comparator.comparing(b -> b.toMapStringByKey(pColumnToSort).toLowerCase());
		} else if (DocumentInformation.BEAN_NBPAGE.equals(pColumnToSort)) {
			return Comparator.comparingInt(b -> b.toMapIntByKey(pColumnToSort));
		} else if (DocumentInformation.BEAN_HANDLINGDATE.equals(pColumnToSort) || DocumentInformation.BEAN_DOCUMENTNUMBER.equals(pColumnToSort)) {
			return Comparator.comparingLong(b -> b.toMapLongByKey(pColumnToSort));
		} else if (DocumentInformation.BEAN_TEMPLATENAME.equals(pColumnToSort)) {
			// The name helpers return "" for a missing template or type, so such beans come first
			// when ascending.
			return Comparator.comparing(b -> getTemplateName(b).toLowerCase());
		} else if (DocumentInformation.BEAN_TASK_NAME.equals(pColumnToSort)) {
			return Comparator.comparing(b -> b.getTaskName(user).toLowerCase());
		} else if (DocumentInformation.BEAN_THIRDPARTTYPE_NAME.equals(pColumnToSort)) {
			return Comparator.comparing(b -> getThirdPartTypeName(b).toLowerCase());
		} else if(DocumentInformation.BEAN_GENERAL_STATE.equals(pColumnToSort)) {
			// Compared with the display state's own ordering, without lowercasing.
			return Comparator.comparing(DocumentBean::getDocumentDisplayState);
		} else {
			return getIndexComparator();
		}
	}

	private String getThirdPartTypeName(DocumentBean bean) {
		ThirdPartType partType = loadPartType(bean);
		return (partType != null && partType.getName() != null) ? partType.getName() : "";
	}

	private String getTemplateName(DocumentBean bean) {
		Template template = loadTemplate(bean);
		return (template != null && template.getName() != null) ? template.getName() : "";
	}

	private Comparator<DocumentBean> getIndexComparator() {
		// The output format is read from the first bean whose template loads and then applied to
		// every bean's index with that ID.
		Template template = getFirstTemplateFromBeans();
		DocIndexExtractor extractor = template != null ? template.getExtractorByID(pColumnToSort) : null;
		if (extractor == null) {
			return null;
		}
		else {
			switch (extractor.getOutputTypeFormat()) {
			case DATE:
			case NUMERIC:
				// Dates and numbers share a long comparison; dates compare by epoch milliseconds.
				return Comparator.comparingLong(b -> getIndexInfoLong(getIndexInfo(b)));
			case DECIMAL:
				return Comparator.comparingDouble(b -> getIndexInfoDecimal(getIndexInfo(b)));
			case VARCHAR:
			case TEXT:
			case BARCODE:
			case CONSISTENCY:
			case DMS_USER_GROUP:
				return Comparator.comparing(b -> getIndexInfoString(getIndexInfo(b)).toLowerCase());
			case ARTICLE_LINE:
			case GROUP:
			case KEYWORD:
			case UNKNOWN:
			case FAKE:
			default:
				// Formats without a single scalar value give no comparator, so the input order is
				// kept.
				return null;
			}
		}
	}

	private DocumentIndexInfo<?> getIndexInfo(DocumentBean bean) {
		if (bean == null || bean.getFlatDocumentIndexes() == null) {
			return null;
		}
		return bean.getFlatDocumentIndexes().getIndexInfoByID(pColumnToSort);
	}
	
	/**
	 * A missing index, or a value that is neither Date nor Long, maps to Long.MIN_VALUE; such
	 * beans sort first ascending, last descending, and tie among themselves on document number.
	 */
	private Long getIndexInfoLong(DocumentIndexInfo<?> indexInfo) {
		if (indexInfo == null) {
			return Long.MIN_VALUE;
		}
		
		Object value = indexInfo.getFormattedValue(hostConfiguration);
		if (value instanceof Date) {
			return ((Date)value).getTime();
		} else if (value instanceof Long) {
			return (Long)value;
		}
		
		return Long.MIN_VALUE;
	}
	
	/**
	 * Same rule as the long case, with negative infinity as the lowest value for missing or
	 * non-Double values.
	 */
	private Double getIndexInfoDecimal(DocumentIndexInfo<?> indexInfo) {
		if (indexInfo == null) {
			return Double.NEGATIVE_INFINITY;
		}
		
		Object value = indexInfo.getFormattedValue(hostConfiguration);
		if (value instanceof Double) {
			return (Double)value;
		}
		
		return Double.NEGATIVE_INFINITY;
	}
	
	/**
	 * DMS access values sort by name and consistency values by their result message; anything else
	 * becomes "".
	 */
	private String getIndexInfoString(DocumentIndexInfo<?> indexInfo) {
		if (indexInfo == null) {
			return "";
		}
		
		Object value = indexInfo.getFormattedValue(hostConfiguration);
		if (value instanceof String) {
			return (String)value;
		} else if (value instanceof ARawDMSAccess) {
			return ((ARawDMSAccess)value).getName() != null ? ((ARawDMSAccess)value).getName() : "";
		} else if (value instanceof ConsistencyValue) {
			return ((ConsistencyValue)value).getConsistencyResult() != null ? ((ConsistencyValue)value).getConsistencyResult().getMessage() : "";
		}
		
		return "";
	}
	
	/**
	 * Iterates documentBeans separately from the main stream, so the Iterable must yield a fresh
	 * iterator each time; the pass also warms the template cache.
	 */
	private Template getFirstTemplateFromBeans() {
		if (documentBeans == null) {
			return null;
		}
		
		for (DocumentBean bean : documentBeans) {
			Template t = loadTemplate(bean);
			if (t != null) {
				return t;
			}
		}
		
		return null;
	}
	
	/**
	 * A null template ID is a valid HashMap key, so it is looked up and cached like any other.
	 */
	private Template loadTemplate(DocumentBean bean) {
		if (bean == null) {
			return null;
		}
		
		String parentTemplateID = bean.getTemplateID();
		if (templateCached.containsKey(parentTemplateID)) {
			return templateCached.get(parentTemplateID);
		}
		
		Template template = templateLoader.apply(parentTemplateID);
		templateCached.put(parentTemplateID, template);
		return template;
	}
	
	/**
	 * On the first request for an ID, thirdPartTypes is scanned linearly; the first type whose ID
	 * string equals it wins.
	 */
	private ThirdPartType loadPartType(DocumentBean bean) {
		if (bean == null || bean.getThirdPart() == null) {
			return null;
		}
		
		String partTypeID = bean.getThirdPart().getPartType();
		if (thirdPartTypeCached.containsKey(partTypeID)) {
			return thirdPartTypeCached.get(partTypeID);
		}
		
		for (ThirdPartType partType : thirdPartTypes) {
			if (partType.getIdString().equals(partTypeID)) {
				thirdPartTypeCached.put(partTypeID, partType);
				return partType;
			}
		}
		
		thirdPartTypeCached.put(partTypeID, null);
		return null;
	}
}

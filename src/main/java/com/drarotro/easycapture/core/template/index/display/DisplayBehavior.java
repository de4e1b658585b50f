/*
 * Reconciles stored display orderings with a template's current extractors. initFromTemplate
 * splits the extractors into article lines and the rest, then initIndexes rebuilds each list. An
 * existing item is kept, in order, when an extractor with the same id and a matching kind still
 * exists, and that extractor is removed from a working list; items without a match are dropped.
 * Whatever extractors remain are then appended as new items sorted by name. Grouped indexes and
 * titles recurse into their children the same way.
 */
package com.drarotro.easycapture.core.template.index.display;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DisplayBehavior {

    /**
     * indexesToDisplay is only read and written through its accessors; initFromTemplate leaves it
     * alone.
     */
    private List<IndexToDisplay> indexesToDisplay;
    private List<AOrderedItem> displayDetections;
    private List<AOrderedItem> displayArticles;

    public DisplayBehavior() {
        this(null, null, null);
    }

    public DisplayBehavior(List<IndexToDisplay> pIndexesToDisplay, List<AOrderedItem> pDisplayDetections, List<AOrderedItem> pDisplayArticles) {
        indexesToDisplay = pIndexesToDisplay;
        displayDetections = pDisplayDetections;
        displayArticles = pDisplayArticles;
    }

    public List<IndexToDisplay> getIndexesToDisplay() {
        return indexesToDisplay;
    }

    public void setIndexesToDisplay(List<IndexToDisplay> indexesToDisplay) {
        this.indexesToDisplay = indexesToDisplay;
    }

    public List<AOrderedItem> getDisplayDetections() {
        return displayDetections;
    }

    public void setDisplayDetections(List<AOrderedItem> displayDetections) {
        this.displayDetections = displayDetections;
    }

    public List<AOrderedItem> getDisplayArticles() {
        return displayArticles;
    }

    public void setDisplayArticles(List<AOrderedItem> displayArticles) {
        this.displayArticles = displayArticles;
    }

    public void initFromTemplate(Template template) {
        if (template != null && template.getExtractors() != null) {
            List<DocIndexArticleLine> articleIndexes = template.getExtractorByClass(DocIndexArticleLine.class);
            // A copy, because the matching below removes extractors from this list; removing the
            // article lines leaves only the detection extractors.
            List<DocIndexExtractor> detectionExtractors = new ArrayList<>(template.getExtractors());
            detectionExtractors.removeAll(articleIndexes);
            displayArticles = initIndexes(displayArticles, articleIndexes);
            displayDetections = initIndexes(displayDetections, detectionExtractors);
        } else {
            displayDetections = new ArrayList<>();
            displayArticles = new ArrayList<>();
        }
    }

    private List<AOrderedItem> initIndexes(List<AOrderedItem> targetList, List<? extends DocIndexExtractor> detectionExtractors) {
        List<AOrderedItem> newOrderedList = new ArrayList<>();
        // The stream is lazy. Consuming it here performs the matching and the removals from
        // detectionExtractors, which must finish before the max order is read and before
        // addMissingItems sees what is left.
        Stream<AOrderedItem> remainBaseItems = orderAndInitItems(targetList, detectionExtractors);
        remainBaseItems.forEachOrdered(newOrderedList::add);
        // New items continue after the highest kept top-level order, or start at 1 when nothing
        // was kept; for example, kept orders 2 and 5 make the next new item 6.
        int maxOrderValue = newOrderedList.stream()
                .mapToInt(AOrderedItem::getOrder)
                .max()
                .orElse(0);
        Stream<AOrderedItem> newItems = addMissingItems(detectionExtractors, maxOrderValue);
        newItems.forEachOrdered(newOrderedList::add);
        return newOrderedList;
    }

    private Stream<AOrderedItem> orderAndInitItems(List<AOrderedItem> targetList, List<? extends DocIndexExtractor> detectionExtractors) {
        if (targetList == null) {
            return Stream.empty();
        }
        return targetList.stream()
                .sorted(Comparator.comparingInt(AOrderedItem::getOrder))
                .map(i -> initIndexItems(i, detectionExtractors))
                .filter(Objects::nonNull);
    }


    private AOrderedItem initIndexItems(AOrderedItem item, List<? extends DocIndexExtractor> detectionExtractors) {
        // Dispatches on the concrete item type; any other subtype returns null and is dropped by
        // the caller's null filter.
        if (item instanceof OrderedTitle) {
            return initIndexItems((OrderedTitle) item, detectionExtractors);
        } else if (item instanceof OrderedSimpleIndex) {
            return initIndexItems((OrderedSimpleIndex) item, detectionExtractors);
        } else if (item instanceof OrderedGroupedIndex) {
            return initIndexItems((OrderedGroupedIndex) item, detectionExtractors);
        }
        return null;
    }

    /**
     * A title is always kept, even if all its children vanish. Its children consume extractors
     * from the same working list, so an index placed under a title is not added again at the top
     * level.
     */
    private OrderedTitle initIndexItems(OrderedTitle item, List<? extends DocIndexExtractor> detectionExtractors) {
        List<AOrderedItem> children = new ArrayList<>();
        if (item.getOrderedIndexList() != null) {
            children.addAll(item.getOrderedIndexList());
        }
        Stream<AOrderedItem> remainItems = orderAndInitItems(children, detectionExtractors);


        List<AOrderedIndex> newChildren = remainItems.filter(c -> c instanceof AOrderedIndex).map(c -> (AOrderedIndex) c).collect(Collectors.toList());
        item.setOrderedIndexList(newChildren);

        return item;
    }

    private OrderedSimpleIndex initIndexItems(OrderedSimpleIndex item, List<? extends DocIndexExtractor> detectionExtractors) {
        Optional<? extends DocIndexExtractor> extractor = getDocIndexExtractor(detectionExtractors, item);
        if (extractor.isPresent()) {
            DocIndexExtractor indexExtractor = extractor.get();
            // A kind mismatch, such as a simple item whose id now belongs to a grouped extractor,
            // drops the item and leaves the extractor to be re-added as a new item.
            if (OrderedItemFactory.elementsMatch(item, indexExtractor)) {
                detectionExtractors.remove(indexExtractor);
                // The display name is refreshed from the extractor, so renamed indexes show their
                // current name.
                item.setName(indexExtractor.getDocIndexName());
                return item;
            }
        }
        // No matching extractor left: the item is dropped
        return null;
    }

    private OrderedGroupedIndex initIndexItems(OrderedGroupedIndex groupItem, List<? extends DocIndexExtractor> detectionExtractors) {
        Optional<? extends DocIndexExtractor> extractor = getDocIndexExtractor(detectionExtractors, groupItem);
        if (extractor.isPresent() && OrderedItemFactory.elementsMatch(groupItem, extractor.get())) {
            List<AOrderedItem> children = new ArrayList<>();

            if (groupItem.getOrderedSimpleIndexList() != null) {
                children.addAll(groupItem.getOrderedSimpleIndexList());
            }
            // This cast holds because elementsMatch only accepts a grouped item together with a
            // DocIndexGroupedExtractor.
            DocIndexGroupedExtractor docIndexGroupedExtractor = (DocIndexGroupedExtractor) extractor.get();
            // Copied so that the child matching can remove entries without touching the group
            // extractor's own list.
            ArrayList<SimpleDocIndexExtractor> childrenExtractors = new ArrayList<>(docIndexGroupedExtractor.getDocIndexExtractors());
            List<AOrderedItem> newChildren = initIndexes(children, childrenExtractors);
            groupItem.setOrderedSimpleIndexList(ListOperationUtils.filterAndCastList(newChildren, OrderedSimpleIndex.class));
            groupItem.setName(docIndexGroupedExtractor.getDocIndexName());
            detectionExtractors.remove(extractor.get());
            return groupItem;
        }
        return null;
    }

    private static Optional<? extends DocIndexExtractor> getDocIndexExtractor(List<? extends DocIndexExtractor> detectionExtractors, AOrderedIndex item) {
        // Objects.equals lets a null extractor id match a null item id; the first match wins.
        return detectionExtractors.stream()
                    .filter(e -> Objects.equals(e.getId(), item.getIdIndex()))
                .findFirst();
    }

    private Stream<AOrderedItem> addMissingItems(List<? extends DocIndexExtractor> detectionExtractors, int previousOrderNumber) {
        // The counter advances for every extractor, even when no item is created, so an
        // unsupported kind leaves a gap. With previous order 3 and names A, B and C, where B is
        // unsupported, A gets 4 and C gets 6.
        AtomicInteger counter = new AtomicInteger(previousOrderNumber);
        return detectionExtractors
                .stream()
                .sorted(Comparator.comparing(DocIndexExtractor::getDocIndexName))
                .map(e -> createOrderedItems(e, counter.incrementAndGet()))
                .filter(Objects::nonNull);
    }

    private AOrderedItem createOrderedItems(DocIndexExtractor detectionExtractors, int orderValue) {
        AOrderedItem newItem = OrderedItemFactory.createItem(detectionExtractors, orderValue);
        // The factory gives a new group an empty child list; here it is replaced by items for all
        // of the group's extractors, numbered from 1.
        if (newItem instanceof OrderedGroupedIndex && detectionExtractors instanceof DocIndexGroupedExtractor) {
            OrderedGroupedIndex orderedGroupedIndex = (OrderedGroupedIndex) newItem;
            DocIndexGroupedExtractor groupedExtractor = (DocIndexGroupedExtractor) detectionExtractors;
            List<OrderedSimpleIndex> children = addMissingItems(groupedExtractor.getDocIndexExtractors(), 0)
                    .filter(i -> i instanceof OrderedSimpleIndex)
                    .map(i -> (OrderedSimpleIndex) i)
                    .collect(Collectors.toList());
            orderedGroupedIndex.setOrderedSimpleIndexList(children);
        }
        return newItem;
    }


}

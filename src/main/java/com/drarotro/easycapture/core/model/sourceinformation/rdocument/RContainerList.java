/*
 * Layout containers whose children are other containers, with zone queries over a document tree.
 * getElementIntersectZone picks the children whose rectangles meet one or several zones.
 * getTextOfZone and getLinesOfZone build on it and recurse through nested lists until they reach
 * words or lines. getZonedWords flattens the tree down to words, resizeRectangle recomputes
 * bounding boxes from the leaves up, and isEmpty treats a container as empty when all its
 * descendants are. Subclasses supply the children through getElements, which may return null, and
 * every method here that reads the children treats null as none.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@OBSpecialDAORegister
public abstract class RContainerList extends RContainer {
   
   public RContainerList(final Rectangle prectangle) {
      super(prectangle);
   }
   
   public RContainerList() {}
   
   @JsonIgnore
   @BsonIgnore
   public String getTextOfZone(Rectangle area) {
      StringBuilder result = new StringBuilder();
      // The returned list is newly collected, so the sorts below reorder only this copy and never
      // the container's own children.
      List<RContainer> elemIntersect = getElementIntersectZone(area);
      if(elemIntersect.isEmpty()) {
         return "";
      } else if(elemIntersect.get(0) instanceof RContainerList) {
         //si on a une liste de subContainer on reorganise pour etre sur de lire les ligne dans le bon ordre
         final double maxX = elemIntersect.stream().mapToDouble(e -> e.getRectangle().getX2()).max().orElse(0);
         final double maxContainerHeight = elemIntersect.stream().mapToDouble(e -> e.getRectangle().getHeight()).max().orElse(1);
         // The key groups elements into horizontal bands as tall as the tallest element, then
         // orders by x1 inside a band. With maxContainerHeight 20 and maxX 500, an element centred
         // at y 35 with x1 100 gets 1*500+100 = 600, and one centred at y 15 with x1 400 gets 400,
         // so the upper band is read first.
         elemIntersect.sort(Comparator.comparingDouble(e -> Math.floor(e.getRectangle().getCenterY() / maxContainerHeight) * maxX + e.getRectangle().getX1()));
         for(RContainer elem : elemIntersect) {
            // The cast relies on the first element's type standing for all of them. Each nested
            // list is queried with the same area, and the pieces are joined with spaces.
            result.append(((RContainerList) elem).getTextOfZone(area)).append(" ");
         }
      } else {
         // At the leaf level, words are read left to right and elements that are not RWord are
         // skipped. Each word gives only its letters inside the area, which may be "".
         elemIntersect.sort(Comparator.comparingDouble(e -> e.getRectangle().getX1()));
         for(RContainer elem : elemIntersect) {
            if(elem instanceof RWord) {
               result.append(((RWord) elem).text(area)).append(" ");
            }
         }
      }
      // trim drops the separator appended after the last piece.
      return result.toString().trim();
   }
   
   @JsonIgnore
   @BsonIgnore
   private List<ARLine> getLinesOfZone(List<IOBZone> areas) {
      // This is the recursion behind getRlinesFromRestrictedZones. The first intersecting child
      // decides the case: lines at this level are returned as they are, while other containers are
      // searched one level deeper.
      List<ARLine> rLines = new LinkedList<>();
      //on recupere les elements qui intersectent la zone
      List<RContainer> elemIntersect = getElementIntersectZone(areas);
      if(!elemIntersect.isEmpty() && elemIntersect.get(0) instanceof ARLine) {
         //si on a une liste d'éléments de type ARLine dans le rContainer alors on retourne directement les lignes qui intersectent la zone
         return ListOperationUtils.filterAndCastList(elemIntersect, ARLine.class);
      } else {
         //si on a une liste autre chose que des ligne on doit remonter chercher les lignes dans les sous elements
         for(RContainer elem : elemIntersect) {
            rLines.addAll(((RContainerList)elem).getLinesOfZone(areas));
         }
      }
      return rLines;
   }
   
   @JsonIgnore
   @BsonIgnore
   public List<ARLine> getRlinesFromRestrictedZones(final List<IOBZone> zones) {
      // Each line touching any zone is cut by its own truncateByZone, and the pieces of all lines
      // are flattened into one list.
      return getLinesOfZone(zones).stream()
                                  .flatMap(l -> ListOperationUtils.filterAndCastList(l.truncateByZone(zones).stream(), ARLine.class))
                                  .collect(Collectors.toList());
   }
   
   @JsonIgnore
   @BsonIgnore
   public List<RContainer> getElementIntersectZone(IOBZone area) {
      if (getElements() == null) {
         return new ArrayList<>();
      }
      
      // Null children are skipped. A child counts when isIntersectRectangle reports that it meets
      // the area.
      return getElements().stream()
                          .filter(e -> e != null && e.isIntersectRectangle(area))
                          .collect(Collectors.toList());
   }
   
   @JsonIgnore
   @BsonIgnore
   public List<RContainer> getElementIntersectZone(List<IOBZone> areas) {
      // A null or empty zone list selects no children rather than all of them.
      if (getElements() == null || areas == null || areas.isEmpty()) {
         return new ArrayList<>();
      }
      
      return getElements().stream()
                          .filter(e -> e != null && areas.stream().anyMatch(e::isIntersectRectangle))
                          .collect(Collectors.toList());
   }

   @Override
   @JsonIgnore
   @BsonIgnore
   public List<IZonedWord> getZonedWords() {
      if(getElements() == null) {
         return new ArrayList<>();
      }
      // RWord returns a singleton of itself, so this recursion ends at words and yields them depth
      // first in child order.
      return getElements().stream()
                          .map(RContainer::getZonedWords)
                          .collect(ArrayList::new, List::addAll, List::addAll);
   }
   
   @JsonIgnore
   @BsonIgnore
   public abstract List<RContainer> getElements();
   
   public void resizeRectangle() {
      final List<RContainer> elements = getElements();
      if(elements == null || elements.isEmpty()) {
         return;
      }
      
      // Child lists are resized first, so their rectangles are current before the union below is
      // taken.
      ListOperationUtils.filterAndCastList(getElements().stream(), RContainerList.class).forEach(RContainerList::resizeRectangle);
      
      final List<Rectangle> rectangles = elements.stream().map(RContainer::getRectangle)
                                                          .filter(Objects::nonNull)
                                                          .collect(Collectors.toList());
      // The union box takes the smallest x1 and y1 and the largest x2 and y2 over the non-null
      // child rectangles. With no such rectangle the box becomes (0,0,0,0).
      setRectangle(new Rectangle(rectangles.stream().mapToDouble(Rectangle::getX1).min().orElse(0), rectangles.stream().mapToDouble(Rectangle::getY1).min().orElse(0),
                                 rectangles.stream().mapToDouble(Rectangle::getX2).max().orElse(0), rectangles.stream().mapToDouble(Rectangle::getY2).max().orElse(0)));
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public boolean isEmpty() {
      List<RContainer> elements = getElements();
      // The check is recursive: a list holding only empty words or empty sublists is itself empty.
      return elements == null || elements.isEmpty() || elements.stream().allMatch(RContainer::isEmpty);
   }
}

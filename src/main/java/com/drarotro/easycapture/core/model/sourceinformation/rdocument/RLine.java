/*
 * Line of words that can be cut into pieces by zones, averaged for letter width, and edited.
 * truncateByZone yields at most one piece per zone that returns words and merges pieces that
 * overlap horizontally. addWords keeps the words ordered by x1 and the box fitted to them through
 * resizeRectangle, while removeWords only removes words.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@OBSpecialDAORegister
public class RLine extends ARLine<RWord> {
   
   @JsonCreator
   public RLine(final Rectangle rectangle, final List<RWord> elements) {
      super(rectangle, elements);
   }
   
   public RLine() {}
   
   @Override
   public List<ARLine<RWord>> truncateByZone(final List<IOBZone> zones) {
      List<ARLine<RWord>> result = new ArrayList<>();
      for(IOBZone zone : zones) {
         final List<RWord> words = getWordOfZone(zone);
         if(! words.isEmpty()) {
            // A piece spans horizontally from the first to the last returned word but keeps the
            // full line height. A missing word or word rectangle puts that edge at 0.
            final double x1 = words.get(0) != null && words.get(0).getRectangle() != null ? words.get(0).getRectangle().getX1() : 0;
            final double y1 = getRectangle().getY1();
            final double x2 = words.get(words.size()-1) != null && words.get(words.size()-1).getRectangle() != null ? words.get(words.size()-1).getRectangle().getX2() : 0;
            final double y2 = getRectangle().getY2();
            Rectangle rectangle = new Rectangle(x1, y1, x2, y2);
            //si la resrtiction ne matche pas un rword existant alors on le rajoute
            if(result.stream().noneMatch(r -> r.getRectangle().contains(rectangle))) {
               //si rectangle l'englobe completement on supprime les rword inclus
               result.removeIf(r -> rectangle.contains(r.getRectangle()));
               // A new piece already covered by a kept piece is ignored, and kept pieces lying
               // inside the new one are removed. Overlaps are then merged: a kept piece [10,50]
               // and a new one [40,90] become a single piece [10,90].
               List<ARLine<RWord>> intersectRWords = result.stream().filter(r -> r.getRectangle().intersect(rectangle)).collect(Collectors.toList());
               //s'il n'y a pas d'interersect on rajoute la ligne sinon on translate celle a tronquer au maximum
               if(intersectRWords.isEmpty()) {
                  result.add(new RLine(rectangle, words));
               } else {
                  result.removeAll(intersectRWords);
                  List<Rectangle> rectangles = intersectRWords.stream().map(RContainer::getRectangle).collect(Collectors.toList());
                  rectangles.add(rectangle);
                  final double newX1 = rectangles.stream().mapToDouble(Rectangle::getX1).min().orElse(0);
                  final double newX2 = rectangles.stream().mapToDouble(Rectangle::getX2).max().orElse(0);
                  Rectangle recalculatedZone = new Rectangle(newX1, rectangle.getY1(), newX2, rectangle.getY2());
                  // The merged piece fetches its words again for the wider box, so it gains the
                  // words that lie between the old pieces.
                  result.add(new RLine(recalculatedZone, getWordOfZone(recalculatedZone)));
               }
            }
         }
      }
      return result;
   }
   
   @BsonIgnore
   @JsonIgnore
   public double getAvgLetterWidth() {
      if(getElement() == null) {
         return 0;
      }
      final long nbNotEmpty = getElement().stream().filter(r -> ! r.isEmpty()).count();
      if(nbNotEmpty == 0) {
         return 0;
      }
      // Empty words have an average width of 0, so they add nothing to the sum and are left out of
      // the divisor. For "abc" 30 wide (10), "de" 30 wide (15) and one empty word, the result is
      // 25 / 2 = 12.5.
      return getElement().stream().mapToDouble(RWord::getAvgLetterWidth).sum() / nbNotEmpty;
   }
   
   public void addWords(List<RWord> elements) {
      if (elements == null || elements.isEmpty()) {
         return;
      }
      
      if (getElement() == null) {
         setElement(elements);
      } else {
         getElement().addAll(elements);
      }
      
      // Sorting keeps the line reading left to right. Words without a rectangle sort last.
      getElement().sort(Comparator.comparingDouble(w -> w.getRectangle() != null ? w.getRectangle().getX1() : Double.MAX_VALUE));
      // The box is recomputed so that it covers the added words.
      resizeRectangle();
   }
   
   public void removeWords(List<RWord> duplicatedWords) {
      if (getElement() == null) {
         return;
      }
      // Matching uses equals. The line's rectangle is left unchanged.
      getElement().removeAll(duplicatedWords);
   }
}

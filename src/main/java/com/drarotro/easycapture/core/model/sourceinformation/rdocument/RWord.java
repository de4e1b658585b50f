/*
 * Leaf of the document tree: one word with its text and bounding rectangle, also exposed as an
 * IZonedWord. text(area) and getWordOfZone cut the word down to a zone. A word wholly inside is
 * kept, a word whose vertical centre lies strictly within the zone's vertical span is trimmed by
 * getWordOfRestrictedArea to the letters under the horizontal overlap, and any other word yields
 * nothing. Letter positions are estimated by giving every letter the average width, which is the
 * rectangle width divided by the letter count.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.Collections;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

import scala.Option;

@OBSpecialDAORegister
public class RWord
extends RContainer implements IZonedWord {
   
   /**
    * This holds the word's text; isEmpty treats null and "" alike.
    */
   private String element;
   
   public RWord (final Rectangle prectangle, final String pelements) {
      super (prectangle);
      this.element = pelements;
   }
   
   public RWord () {
      super();
   }
   
   public String getElement () {
      return this.element;
   }
   
   public void setElement (final String element) {
      this.element = element;
   }
   
   @JsonIgnore
   @BsonIgnore
   @Override
   public boolean isDocument () {
      return false;
   }

   @JsonIgnore
   @BsonIgnore
   @Override
   public boolean isPage () {
      return false;
   }

   @JsonIgnore
   @BsonIgnore
   @Override
   public boolean isCArea () {
      return false;
   }

   @JsonIgnore
   @BsonIgnore
   @Override
   public boolean isParagraph () {
      return false;
   }

   @JsonIgnore
   @BsonIgnore
   @Override
   public boolean isLine () {
      return false;
   }

   @JsonIgnore
   @BsonIgnore
   @Override
   public boolean isWord () {
      return true;
   }

   @Override
   public String text () {
      return getElement();
   }
   
   @JsonIgnore
   @BsonIgnore
   public boolean isInRectangle(final IOBZone rect) {
      final IOBZone wordRect = getRectangle();
      // Containment is inclusive on all four edges and compares x1 with x1 and x2 with x2, so both
      // boxes are expected to have x1 <= x2 and y1 <= y2.
      return wordRect.getX1() >= rect.getX1()
             && wordRect.getY1() >= rect.getY1()
             && wordRect.getX2() <= rect.getX2()
             && wordRect.getY2() <= rect.getY2();
   }
   
   public String text(final Rectangle area) {
      if (getElement() == null) {
         return "";
      }
      
      if (isInRectangle(area)) {
         return getElement();
      }

      final Rectangle wordRect = getRectangle();

      // min and max let the area's y coordinates come in either order.
      final double areaTop     = Math.min(area.getY1(), area.getY2());
      final double areaBottom  = Math.max(area.getY1(), area.getY2());

      // If the word is intersecting the zone
      if (wordRect.getCenter().getY() > areaTop && wordRect.getCenter().getY() < areaBottom) {
         RWord wordOfRestrictedArea = getWordOfRestrictedArea(area);
         if (wordOfRestrictedArea != null) {
             return wordOfRestrictedArea.getWord();
         }
      }
      
      // A word outside the vertical band, or with no letter under the area, yields "" rather than
      // null.
      return "";
   }
   
   @JsonIgnore
   @BsonIgnore
   private RWord getWordOfRestrictedArea(final IOBZone area) {
      final Rectangle wordRect = getRectangle();
      final int nbLetters = getElement().length();
      if (nbLetters == 0) return null;
      
      final double letterSize = getAvgLetterWidth();
      final double lengthSelectedLetters  = Math.min(area.getX2(), wordRect.getX2()) -
                                            Math.max(area.getX1(), wordRect.getX1());
      // No horizontal overlap means no letter falls in the area.
      if (lengthSelectedLetters <= 0) return null;
      final double delta          = area.getX1() - wordRect.getX1();
      // For "HELLO" spanning x 100..150, letterSize is 10. An area at x 80..125 gives an overlap
      // of 25 and a delta of -20, so ceil(2.5) = 3 letters are kept and the else branch returns
      // "HEL".
      final int nbLetterToKeep = (int) Math.ceil(lengthSelectedLetters / letterSize);
      int sizeToKeep = nbLetters;
      
      final double x1 = Math.max(wordRect.getX1(), area.getX1());
      final double y1 = Math.max(wordRect.getY1(), area.getY1());
      final double x2 = Math.min(wordRect.getX2(), area.getX2());
      final double y2 = Math.min(wordRect.getY2(), area.getY2());
      
      // The new word's box is the intersection of the word box and the area.
      final Rectangle newArea = new Rectangle(x1, y1, x2, y2);
      // If the restricted zone is shifted from the origin.
      if (delta > 0) {
         // When the area starts right of the word's left edge, the letters before it are counted
         // by rounding up. The end index is that count plus the kept letters, and stays at the
         // word length when the sum would pass it.
         final int nbLetterToLeave = (int) Math.ceil(delta / letterSize);

         if (nbLetterToLeave + nbLetterToKeep <= nbLetters) {
            sizeToKeep = nbLetterToLeave + nbLetterToKeep;
         }

         // We have to shift the word.
         return new RWord(newArea, getElement().substring(nbLetterToLeave - 1, sizeToKeep));

      } else {

         if (nbLetterToKeep <= nbLetters) {
            sizeToKeep = nbLetterToKeep;
         }

         return new RWord(newArea, getElement().substring(0, sizeToKeep));
      }
   }
   
   @JsonIgnore
   @BsonIgnore
   public double getAvgLetterWidth() {
      if (getElement() == null || getElement().length() == 0 || getRectangle() == null) {
         return 0.;
      }
      // This returns 0 for empty text or a missing rectangle, which RLine.getAvgLetterWidth relies
      // on to skip such words.
      return getRectangle().getWidth() / getElement().length();
   }
   
   @JsonIgnore
   @BsonIgnore
   public Option<IOBBeehiveZone> getZone() {
      // Option.apply turns a null rectangle into None.
      return Option.apply(getRectangle());
   }
   
   @JsonIgnore
   @BsonIgnore
   public String getWord() {
      return text();
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public List<IZonedWord> getZonedWords() {
      // This ends the recursion of RContainerList.getZonedWords.
      return Collections.singletonList(this);
   }
   
   @JsonIgnore
   @BsonIgnore
   public RWord getWordOfZone(final IOBZone area) {
      // Unlike text(area), this returns the word itself when it lies fully inside, a trimmed RWord
      // when partly inside, and null otherwise.
      if (getElement() == null) {
         return null;
      }
      
      if (isInRectangle(area)) {
         return this;
      }

      final Rectangle wordRect = getRectangle();

      final double areaTop     = Math.min(area.getY1(), area.getY2());
      final double areaBottom  = Math.max(area.getY1(), area.getY2());

      // If the word is intersecting the zone
      if (wordRect.getCenter().getY() > areaTop && wordRect.getCenter().getY() < areaBottom) {
         return getWordOfRestrictedArea(area);
      }
      
      return null;
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public Object getRight() {
      return this.element;
   }

   @Override
   @JsonIgnore
   @BsonIgnore
   public boolean isEmpty () {
      return text() == null || text().isEmpty();
   }
}

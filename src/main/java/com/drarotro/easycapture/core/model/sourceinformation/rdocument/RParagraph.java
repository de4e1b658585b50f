/*
 * Paragraph node whose children are lines, exposed to the generic container code of RContainerList
 * through getElements. It reports its kind through the is* flags, renders its lines separated by
 * blank lines, and can drop a given line or prune lines that become empty.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@OBSpecialDAORegister
public class RParagraph
extends RContainerList {
   
   /**
    * This is null after the no-argument constructor until setElement is called.
    */
   private List<ARLine> element;
   
   public RParagraph(final Rectangle prectangle, final List<ARLine> pelements) {
      super(prectangle);
      this.element = pelements;
   }
   
   public RParagraph() {
      super();
   }
   
   public List<ARLine> getElement() {
      return this.element;
   }
   
   public void setElement(final List<ARLine> element) {
      this.element = element;
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public boolean isDocument() {
      return false;
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public boolean isPage() {
      return false;
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public boolean isCArea() {
      return false;
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public boolean isParagraph() {
      // This is the only flag set for this type, so callers can test the node kind without
      // instanceof.
      return true;
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public boolean isLine() {
      return false;
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public boolean isWord() {
      return false;
   }

   @Override
   @JsonIgnore
   @BsonIgnore
   public List<RContainer> getElements() {
      // The lines are viewed as plain containers for the shared zone and text logic.
      return ListOperationUtils.filterAndCastList(getElement(), RContainer.class);
   }
   
   @JsonIgnore
   @BsonIgnore
   public List<RLine> getLines() {
      // Only RLine instances are kept; other ARLine kinds are left out of this view.
      return ListOperationUtils.filterAndCastList(getElement(), RLine.class);
   }
   
   @Override
   @JsonIgnore
   @BsonIgnore
   public Object getRight() {
      return this.element;
   }
   
   @Override
   public String text() {
      // Consecutive lines are separated by a blank line.
      return getElement().stream().map(ARLine::text).collect(Collectors.joining("\n\n"));
   }
   
   public boolean removeLine(RLine lineToRemove) {
      if (getElement() == null) {
         return false;
      }
      // Only the first equal element is removed, and the result tells whether one was found.
      return getElement().remove(lineToRemove);
   }
   
   public void clearEmptyElements() {
      if (this.element == null) {
         return;
      }
      // Lines are cleaned before the emptiness check, so a line left with no content is removed in
      // the same pass.
      this.element.forEach(ARLine::clearEmptyElements);
      this.element.removeIf(RContainerList::isEmpty);
   }
   
}

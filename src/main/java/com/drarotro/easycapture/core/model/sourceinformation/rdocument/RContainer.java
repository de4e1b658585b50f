package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * A RContainer element is a container with physical information about its content.
 * 
 * Different Types if RContainer
 * 		- Container area -> RCArea
 *      - Paragraph -> RParagraph
 *      - Line -> RLine
 *      - Word -> RWord
 *      - Barcode -> RBarcode
 *
 */
@OBSpecialDAORegister
public abstract class RContainer 
{
	private Rectangle rectangle;

	public RContainer(Rectangle rectangle)
	{
		this.rectangle = rectangle;
	}
	
	public RContainer(){}
	
	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}
	
	@JsonIgnore
	@BsonIgnore
	public abstract boolean isDocument();
	
	@JsonIgnore
	@BsonIgnore
	public abstract boolean isPage();
	
	@JsonIgnore
	@BsonIgnore
	public abstract boolean isCArea();
	
	@JsonIgnore
	@BsonIgnore
	public abstract boolean isParagraph();
	
	@JsonIgnore
	@BsonIgnore
	public abstract boolean isLine();
	
	@JsonIgnore
	@BsonIgnore
	public abstract boolean isWord();
	
	/**
	 * getLeft and getRight expose the box and children as a pair. The annotations keep them out of
	 * serialization so they are not written twice.
	 */
	@JsonIgnore
	@BsonIgnore
	public Rectangle getLeft()
	{
		return this.rectangle;
	}
	
	@JsonIgnore
	@BsonIgnore
	public abstract Object getRight();
	
	@JsonIgnore
	@BsonIgnore
	public abstract String text();
	
	@JsonIgnore
	@BsonIgnore
	public abstract List<IZonedWord> getZonedWords();	

	/**
	 * True when the zones intersect or one of them contains the other.
	 */
	@JsonIgnore
	@BsonIgnore
	public boolean isIntersectRectangle(IOBZone rect)
	{
		// Throws if this container has no rectangle. The contains checks catch nesting in case
		// isRectangleIntersect does not already cover it.
		return ((getRectangle().isRectangleIntersect(rect)) || getRectangle().contains(rect)  || rect.contains(getRectangle()));
	}
	
	@JsonIgnore
	@BsonIgnore
	public abstract boolean isEmpty();
}

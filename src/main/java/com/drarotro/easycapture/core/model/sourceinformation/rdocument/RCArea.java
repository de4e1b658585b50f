/*
 * Container area in the recognised-document tree: a bounding rectangle plus an ordered list of
 * paragraphs, with only isCArea returning true. text joins the paragraph texts with newlines.
 * getAllLines flattens every paragraph's lines into one list. removeLine and clearEmptyElements
 * delegate to the paragraphs, and clearEmptyElements then prunes the area's own list.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Container area 
 */
@OBSpecialDAORegister
public class RCArea extends RContainerList
{
	/**
	 * getElement and getRight return this same list, and clearEmptyElements mutates it.
	 */
	private List<RParagraph> element;
	
	public RCArea(Rectangle prectangle, List<RParagraph> pelements)
	{
		super(prectangle);
		this.element = pelements;
	}
	
	public RCArea(){}


	public List<RParagraph> getElement() {
		return element;
	}

	public void setElement(List<RParagraph> element) {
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
		return true;
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public boolean isParagraph() {
		return false;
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
		return ListOperationUtils.filterAndCastList(getElement(), RContainer.class);
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public Object getRight() {
		return this.element;
	}

	@Override
    public String text() {
		// Unlike the methods below, this has no null guard, so element must be set. Paragraph
		// texts "p1" and "p2" give "p1\np2".
		return getElement().stream()
				.map(RParagraph::text)
				.collect(Collectors.joining("\n"));
    }  

	@JsonIgnore
	@BsonIgnore
	public List<RLine> getAllLines()
	{
		// A null paragraph list gives null rather than an empty list, so callers must check for
		// it.
		if (this.getElement() == null)
		{
			return null;
		}
		
		return getElement()
					.stream()
					.flatMap((r) -> r.getLines().stream())
					.collect(Collectors.toList());
	}
	
	public boolean removeLine(RLine lineToRemove)
	{
		if (this.getElement() == null)
		{
			return false;
		}
		
		// The loop stops at the first paragraph that reports a removal, so if the line appears in
		// several paragraphs only the first one is changed.
		for (RParagraph paragraph : this.getElement())
		{
			if (paragraph.removeLine(lineToRemove))
			{
				return true;
			}	
		}
		
		return false;
	}
	
	public void clearEmptyElements()
	{
		if (element == null)
		{
			return;
		}
		// Paragraphs are cleaned first, so the isEmpty check on the next line sees each paragraph
		// after its own pruning.
		element.forEach(RParagraph::clearEmptyElements);
		element.removeIf(RContainerList::isEmpty);
	}
}

/*
 * Abstract text line in the recognised-document tree, holding a bounding rectangle and an ordered
 * list of word elements. Jackson picks RBarcode or RLine from the "type" property. text joins the
 * words with single spaces. wordsIn and rectangleOf map a character range of that joined text back
 * to the overlapping words and their enclosing box, using offsets built by a collector that
 * follows the same spacing. getWordOfZone goes the other way, from an area to the words it
 * touches. Of the type flags, only isLine returns true.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.db.OBSpecialDAORegister;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type")
@JsonSubTypes({
	//Line Value
	@JsonSubTypes.Type(value = RBarcode.class, name = "RBarcode"),
	@JsonSubTypes.Type(value = RLine.class, name = "RLine")
})
@OBSpecialDAORegister
public abstract class ARLine<T extends RWord> extends RContainerList implements ISourceInformationValue
{
	// text() and the offset collector both use this delimiter, and changing it in only one place
	// would shift every offset that wordsIn computes.
	private static final String TEXT_DELIMITER = " ";
	// This same list instance is returned by getElement and getRight, and clearEmptyElements
	// mutates it in place. text() and wordsIn read it without a null check, so it must be set
	// before they are called.
	private List<T> element;

	@JsonCreator
	public ARLine(Rectangle rectangle, List<T> elements)
	{
		super(rectangle);
		this.element = elements;
	}
	
	// Leaves rectangle and element null until setters fill them.
	public ARLine(){}

	public List<T> getElement() {
		return element;
	}

	public void setElement(List<T> element) {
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
		return false;
	}


	@Override
	@JsonIgnore
	@BsonIgnore
	public boolean isLine() {
		return true;
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public boolean isWord() {
		return false;
	}

	@Override
    public String text() 
	{
		// For example, words "ab" and "cd" give "ab cd", and an empty list gives "".
		String text = getElement().stream()
				.map(RWord::text)
				.collect(Collectors.joining(TEXT_DELIMITER));
		
		return text;
    }

	@Override	
	@JsonIgnore
	@BsonIgnore
    public Rectangle getSubTextZone(int begin, int end)
    {
    	// begin and end are character offsets into text(), resolved by rectangleOf.
    	return rectangleOf(begin, end);
    }

	@Override
	@JsonIgnore
	@BsonIgnore	
	public Rectangle getZone() {
		return getRectangle();
	}
	
	// Returns the smallest box enclosing every word whose span overlaps the offset range from
	// begin (inclusive) to end (exclusive).
	public Rectangle rectangleOf(int begin,int end)
    {
        List<RWord> rwords = wordsIn(begin,end);
        // When no word overlaps, which includes end <= begin, the result is a zero-width box at
        // the line's left edge spanning its full height, or null if the line has no rectangle.
        if (rwords.isEmpty())
        {
            return (getRectangle() != null) ? new Rectangle(getRectangle().getX1(),getRectangle().getY1(),
							            			  getRectangle().getX1(),getRectangle().getY2()) : null;
        }

        RWord start = rwords.get(0);
        double positionX1 = start.getRectangle().getX1();
        double positionY1 = start.getRectangle().getY1();
        double positionX2 = start.getRectangle().getX2();
        double positionY2 = start.getRectangle().getY2();
        
        // For example, words boxed (10,5,30,15) and (35,4,60,16) give (10,4,60,16).
        for (int i = 1; i < rwords.size(); i++)
        {
            RWord rword = rwords.get(i);
            positionX1 = Math.min(rword.getRectangle().getX1(), positionX1);
            positionY1 = Math.min(rword.getRectangle().getY1(), positionY1);
            positionX2 = Math.max(rword.getRectangle().getX2(), positionX2);
            positionY2 = Math.max(rword.getRectangle().getY2(), positionY2);
        }
        return new Rectangle(positionX1, positionY1, positionX2, positionY2);
    }
    
	
	// Returns, in line order, the words whose span [start, start + text length) overlaps the range
	// [begin, end).
	public List<RWord> wordsIn(int begin, int end)
    {
        List<RWord> rwords = new LinkedList<RWord>();
        
        // An empty or reversed range returns an empty modifiable list without reading element.
        if (end <= begin)
        {
            return rwords;
        }
    
        return getElement().stream()
        			.collect(collectorWordAndOffset())
        			.stream()
	        		.filter(
	        				elem -> 
	        				{
           				 	//filter word from an offset start and an offset end
	        				int endWord = elem.getKey() + elem.getValue().text().length();
	        				int startWord = elem.getKey();
	        				// For "ab cd", "ab" spans 0 to 2 and "cd" spans 3 to 5. The range
	        				// (2,3) covers only the space: for "ab", 2 > 2 fails, and for "cd", 3
	        				// < 3 fails, so the result is empty. The range (1,4) returns both
	        				// words. A word that only touches a range boundary is excluded.
	        				return (startWord < end) && (endWord > begin);
	        				}
	        		).map(Pair::getValue)
	        		.collect(Collectors.toList());
    }
	
	// Pairs each word with its start offset in text(). Each offset is computed from the previous
	// pair, and the combiner appends the right list without re-basing its offsets, so the results
	// are correct only on a sequential stream such as the one in wordsIn.
	private static Collector<RWord, List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>> collectorWordAndOffset() 
	{

		return new Collector<RWord, List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>>() 
		{
			
			@Override
			public Supplier<List<Pair<Integer, RWord>>> supplier() 
			{
				 return ArrayList::new;
			}
			
			@Override
			public BiConsumer<List<Pair<Integer, RWord>>, RWord> accumulator() 
			{
				return (list, word) ->
				{
					   // The first word starts at offset 0.
					   int length=0;
	                	if(!list.isEmpty())
	                	{
		                	Pair<Integer, RWord> last = list.get(list.size()-1);
		                	// Example: "ab" at 0 puts the next word at 0 + 2 + 1 = 3. This uses
		                	// the length of RWord.text(), as text() and wordsIn do, so offsets
		                	// stay aligned.
		                	length= last.getKey() + last.getValue().text().length() + TEXT_DELIMITER.length();
	                	}
	                	list.add(Pair.of(length, word));
	          	};
			}
	
			@Override
			public BinaryOperator<List<Pair<Integer, RWord>>> combiner() 
			{
				return (left, right) -> 
			    {
					// The left list is mutated and returned as the merged result.
					left.addAll(right);
					return left;
				};
			}
	
			@Override
			public Function<List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>> finisher() 
			{
				return (list) -> list;
			}
	
			@Override
			public Set<Collector.Characteristics> characteristics() 
			{
				// IDENTITY_FINISH lets the stream skip the finisher. The collector is not marked
				// UNORDERED, because word order determines every offset.
				return Collections.unmodifiableSet(EnumSet.of(
						Collector.Characteristics.IDENTITY_FINISH));
			}
		};
	}
	

	// Takes the elements that getElementIntersectZone returns for the area and casts them to
	// RWord. It then asks each one for getWordOfZone(area) and drops null answers, so words that
	// give no part for the area are left out.
	@JsonIgnore
	@BsonIgnore
	public List<RWord> getWordOfZone(IOBZone area)
	{
		List<RWord> rWords = new LinkedList<RWord>();
		
		List<RWord> elemIntersect = ListOperationUtils.filterAndCastList(getElementIntersectZone(area), RWord.class);
		
		for (RWord elem : elemIntersect)
		{
			rWords.add(elem.getWordOfZone(area));
		}
		 
		return rWords.stream()
		    .filter(Objects::nonNull)
		    .collect(Collectors.toList());
	}


	@Override
	@JsonIgnore
	@BsonIgnore
	public List<RContainer> getElements() {
		// The words are returned typed as RContainer to match the overridden signature.
		return ListOperationUtils.filterAndCastList(getElement(), RContainer.class);
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public Object getRight() {
		return element;
	}


	// Always returns a one-element list holding this line, and zones is not read.
	public List<ARLine<T>> truncateByZone(List<IOBZone> zones)
	{
		// A line is never truncated by the zones
		return Collections.singletonList(this);
	}
	
	// Removes, in place, the words whose isEmpty is true, and does nothing when the list is null.
	public void clearEmptyElements()
	{
		if (element == null)
		{
			return;
		}
		// removeIf throws UnsupportedOperationException if element is an unmodifiable list.
		element.removeIf(RWord::isEmpty);
	}
}

package com.drarotro.common.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Static list helpers; despite the name, the "cartesian product" methods produce combinations
 * without repetition in index order.
 */
public class ListOperationUtils
{
	private ListOperationUtils()
	{

	}

	public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize)
	{
		// Covers every combination size from pMinSize up to the full list.
		return getCartesianProductOfList(pOrigin, pMinSize, pOrigin.size());
	}
	
	public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize, int pMaxSize)
	{
		return getCartesianProductOfList(pOrigin, pMinSize, pMaxSize, null);
	}
	
	/**
	 * If a {@link Predicate} is provided it must returns true to validate the combination.
	 * This filter will be applied on sub-combination in order to speed-up the algorithm. 
	 * We suppose here that if the sub-combination is wrong, then the full-combination can not be valid neither.
	 * e.g. let's pOrigin = { 0, 1, 2, 3} and predicate check that the combination is {0}, {1}, {0,1}, {0,1,2} , ...  and stop when it found a value 
	 * combination {0,3} will fail on predicate, thus in this case whe won't check on:
	 * {0,3,1}, {0,3,2}, {0,3,1,2}...
	 * 
	 * else it will be tested and rejected
	 * @param <T>
	 * @param pOrigin
	 * @param pMinSize
	 * @param pMaxSize
	 * @param predicate
	 * @return
	 */
	public static <T> List<List<T>> getCartesianProductOfList(List<T> pOrigin, int pMinSize, int pMaxSize, Predicate<List<T>> predicate)
	{
		
		
		// Sizes are emitted in ascending order; a range that is empty after capping at the list
		// size gives an empty list.
		List<List<T>> result = new LinkedList<>();
		int maxSize = Math.min(pOrigin.size(), pMaxSize);
		if (maxSize < pMinSize)
			return result;
		for (int i = pMinSize; i <= maxSize; i++) {
			result.addAll(getCartesianProductOfListSize(pOrigin, i, predicate));
		}
		return result;
	}

	/**
	 * See {@link #getCartesianProductOfList(List, int, int, Predicate)}
	 * @param <T>
	 * @param pOrigin
	 * @param pFixedSize
	 * @param predicate
	 * @return
	 */
	private static <T> List<List<T>> getCartesianProductOfListSize(List<T> pOrigin, int pFixedSize, Predicate<List<T>> predicate)
	{
		// cursors always holds strictly increasing indexes, starting at 0..k-1, so each
		// combination keeps list order and appears once.
		int[] cursors = new int[pFixedSize];
		int lastElement = pFixedSize - 1;
		int originSize = pOrigin.size();
		List<List<T>> result = new LinkedList<>();
			
		for (int i = 0; i < pFixedSize; i++) 
			cursors[i] = i;

		do
		{
			int cursorToIncrement = lastElement;
			
			if (predicate != null) {
				int maxIdToCheck = lastElement - 1;
				// Walks back over a tail of consecutive cursors, which marks where the prefix
				// changed since the last step; the condition stops at index 1, so index 0 is never
				// checked as a prefix here.
				while (maxIdToCheck > 1 && cursors[maxIdToCheck] == (cursors[maxIdToCheck + 1] -1)) {
					maxIdToCheck --;
				}
				if (maxIdToCheck < lastElement - 1) {
					int i = maxIdToCheck;
					while (i < lastElement) {
						int[] tmpCursors = new int[i + 1];
						System.arraycopy(cursors, 0, tmpCursors, 0, i + 1);
						List<T> resultCombination = getCombination(pOrigin, tmpCursors);
						// A failing prefix moves that cursor forward and resets the ones after it,
						// skipping every combination sharing the prefix.
						if (!predicate.test(resultCombination)) {
							cursorToIncrement = i;
							break;
						}
						i++;
					}
				}
			}
			
			if (cursorToIncrement == lastElement) {
				
				List<T> resultCombination = getCombination(pOrigin, cursors);
				if (predicate == null || predicate.test(resultCombination))
					result.add(resultCombination);
				// Fast path: advance the last cursor until it runs past the end of the list.
				cursors[lastElement]++;
				if (cursors[lastElement] < originSize)
					continue;
				cursors[lastElement]--;
				int idxToMove = pFixedSize -2;
				// Finds the rightmost cursor that still has room to move before its right
				// neighbour; none left means the enumeration is done.
				while (idxToMove >= 0 && cursors[idxToMove] >= cursors[idxToMove +1] - 1)
					idxToMove --;
				
				if (idxToMove >= 0) {
					cursors[idxToMove]++;
					for (int i = idxToMove + 1; i < pFixedSize; i++) {
						cursors[i] = cursors[i - 1] + 1;
					}
					continue;
				}
			}
			else {
				do {
					cursors[cursorToIncrement] ++;
					for (int i = cursorToIncrement + 1; i < pFixedSize; i++) {
						cursors[i] = cursors[i - 1] + 1;
					}
				}
				while (cursors[lastElement] >= originSize && --cursorToIncrement >= 0);
				// A skip that pushes the last cursor past the end moves an earlier cursor instead;
				// when no cursor is left the enumeration ends.
				if (cursors[lastElement] < originSize)
					continue;
			}
			
			
			
			
			
			break;
		}
		while (true);
		return result;
	}
	
	private static <T> List<T> getCombination(List<T> pOrigin, int[] pCursors)
	{
		List<T> result = new ArrayList<>(pCursors.length);
		for (int i = 0; i < pCursors.length; i++) {
			result.add(pOrigin.get(pCursors[i]));
		}
		return result;
	}
	
	public static <T> Stream<T> filterAndCastList(Stream<?> pStream, Class<T> pClass)
	{
		if (pStream != null)
			return pStream.filter(pClass::isInstance).map(pClass::cast);
		return Stream.empty();
	}

	public static <T> List<T> filterAndCastList(List<?> pList, Class<T> pClass)
	{
		if (pList != null)
			return filterAndCastList(pList.stream(), pClass).collect(Collectors.toList());
		else return Collections.emptyList();
	}
	
	public static <T> List<T> filterAndCastListForLoop(List<?> pList, Class<T> pClass){
		return filterAndCastListForLoop( pList, pClass, o -> true);
	}
	
	public static <T> List<T> filterAndCastListForLoop(List<?> pList, Class<T> pClass, Predicate<T> predicate){
		if (pList == null)
			return Collections.emptyList();
		List<T> result = new ArrayList<>();
		for (Object o : pList) {
			if (pClass.isInstance(o)) {
				T castedObject = pClass.cast(o);
				if (predicate.test(castedObject))
					result.add(castedObject);
			}
		}
		return result;
	}

	public static <T> T firstOrDefault(Collection<T> pOrigin, Predicate<T> predicate) {
		if (pOrigin == null || predicate == null)
			return null;
		
		for (T origin : pOrigin) {
			if (predicate.test(origin))
				return origin;
		}
		return null;
		
	}
	
	public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor){
		Map<Object, Boolean> map = new ConcurrentHashMap<>();
		// Stateful and concurrent-safe: only the first element per key passes; a null extractor
		// rejects everything.
		return t -> keyExtractor != null && map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
	}

	/**
	 * Sum of C(n, i) for each allowed size; Long.MAX_VALUE when the list is over the configured
	 * cap, a long overflows or any error occurs. Example: n=4, sizes 2..3 gives 6+4=10.
	 */
	public static long estimateCartesianProductSize(int pListSize, int pMinCombinationSize, int pMaxCombinationSize, int confMaxCartesianProductSize)
	{
		if (pListSize > confMaxCartesianProductSize)
			return Long.MAX_VALUE;
		try
		{
			int minLoop = Math.min(pListSize, pMinCombinationSize);
			int maxLoop = Math.min(pListSize, pMaxCombinationSize);
			BigInteger factList = DataUtil.fact(pListSize);
			long result = 0;
			for (int i = minLoop; i <= maxLoop; i++)
			{
				result += factList.divide(DataUtil.fact(i).multiply(DataUtil.fact(pListSize - i))).longValueExact();
				if (result < 0)
					return Long.MAX_VALUE;
			}
			return result;
		}
		catch (Exception ex)
		{
			return Long.MAX_VALUE;
		}
	}

	/**
	 * For a total of nbPages return a list like [[1 2 3] [4 5 6]...] with as less pages by group as possible.
	 * There is a limit of nbMaxPageBeforeSplit number of elements by group.
	 * 
	 * @param nbPages
	 * @param nbMaxPageBeforeSplit
	 * @return
	 */
	public static List<List<Integer>> getBundledListFromMaxValue(int nbPages, int nbMaxPageBeforeSplit)
	{
		return getBundledListFromMaxValue(nbPages, nbMaxPageBeforeSplit, 0);
	}

	public static List<List<Integer>> getBundledListFromMaxValue(int nbElements, int nbMaxElementsBundled, int pOffset)
	{
		// Example: 10 elements, max 4 gives 3 groups, average 4 per group, so 3 groups
		// [1-4][5-8][9-10].
		int nbDocs = nbElements / nbMaxElementsBundled + (nbElements % nbMaxElementsBundled == 0 ? 0 : 1);
		int averagePages = nbElements / nbDocs + (nbElements % nbDocs == 0 ? 0 : 1);
		int nbDocsFromAverage = nbElements / averagePages + (nbElements % averagePages == 0 ? 0 : 1);
		// The last group is closed at nbElements so it takes the remainder; pOffset shifts every
		// number. A zero max size throws ArithmeticException.
		int lastIIteration = 1 + (nbDocsFromAverage - 1) * averagePages;
		return IntStream.iterate(1, i -> i + averagePages).limit(nbDocsFromAverage).boxed()
				.map(i -> IntStream.range(i + pOffset, (i == lastIIteration ? nbElements + 1 : i + averagePages) + pOffset).boxed().collect(Collectors.toList()))
				.collect(Collectors.toList());
	}
	
	public static <T> List<T> cloneList(List<T> pList, Function<T, T> pHowToCloneT){
		if (pList == null || pList.isEmpty())
			return Collections.emptyList();
		return pList.stream().map(pHowToCloneT).collect(Collectors.toList());
	}
	
	public static <T, TT> Map<T, TT> cloneMap(Map<T, TT> pMap, Function<T, T> pHowToCloneKey, Function<TT, TT> pHowToCloneValue){
		if (pMap == null || pMap.isEmpty())
			return Collections.emptyMap();
		// Entries with null values are dropped; cloned keys that collide make toMap throw
		// IllegalStateException.
		return pMap.entrySet().stream().filter(m -> m.getValue() != null).collect(Collectors.toMap( m -> pHowToCloneKey.apply(m.getKey()), m -> pHowToCloneValue.apply(m.getValue())));
	}
}

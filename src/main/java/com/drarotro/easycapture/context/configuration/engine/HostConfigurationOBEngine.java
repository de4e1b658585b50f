/*
 * Holds the engine limits for a host: seven long thresholds, five int thresholds, and a
 * ReinterpretationHandler that decides, for each APPLICATION_PART, whether reinterpretation is
 * allowed. The InstanceConfiguration constructor takes every limit from the public constants and
 * builds the handler from that configuration. The no-argument constructor passes a null
 * configuration, which leaves every reinterpretation flag false. The full constructor takes each
 * value explicitly instead. canReinterpretFromContext is the one method with logic, forwarding a
 * non-null part to the handler.
 */
package com.drarotro.easycapture.context.configuration.engine;

import com.drarotro.easycapture.core.model.general.APPLICATION_PART;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

public class HostConfigurationOBEngine {

	/**
	 * Defaults for the seven long fields, applied only by the InstanceConfiguration constructor;
	 * both cartesian product limits share 500,000.
	 */
	public static final long DEFAULT_LIMIT_TO_REMOVE_DEDUCED_VALUE=75000;
	public static final long DEFAULT_LIMIT_TO_ADD_DEDUCED_VALUE=5000;
	public static final long DEFAULT_MAX_SIZE_CARTESIAN_PRODUCT_WITHOUT_ALONE_INDEX=500000;
	public static final long DEFAULT_MAX_SIZE_CARTESIAN_PRODUCT_WITH_ALONE_INDEX=500000;
	public static final long DEFAULT_MAX_COMBINATION_RESULT=500000;
	public static final long DEFAULT_LIMIT_SEARCH_RESULT_GROUP=1000;
	public static final long DEFAULT_MAX_LINES_TO_FILTER=5000;

	/**
	 * Defaults for the five int fields. MAX_CARTESIAN_PRODUCT_SIZE (75,000) backs the int
	 * cartesianProductMaxSize and is separate from the two long cartesian product limits above.
	 */
	public static final int AL_MAX_SUGGESTED_VALUE_BETWEEN_REF=10;
	public static final int MAX_CARTESIAN_PRODUCT_SIZE=75000;
	public static final int MAX_ARTICLE_LINES_ITERATION=250;
	public static final int MAX_INDEX_ITERATION_TO_BE_INCLUDE_IN_SCRIPT_PARAMETERS=100;
	public static final int MAX_PAGE_BEFORE_PARALLELIZE=500;

	/**
	 * Long limits: the full constructor copies these exactly as given, zero or negative values
	 * included.
	 */
	private long limitToRemoveDeducedValue;
	private long limitToAddDeducedValue;
	private long cartesianProductMaxSizeWithoutAloneIndex;
	private long cartesianProductMaxSizeWithAloneIndex;
	private long maxCombinationResult;
	private long limitSearchResultGroup;
	private long maxLinesToFilter;

	/**
	 * Int limits: the full constructor stores each one only when its argument is positive.
	 * Otherwise the field keeps the Java default of 0 rather than the matching constant.
	 */
	private int alMaxSuggestedValueBetweenRef;
	private int cartesianProductMaxSize;
	private int maxArticleLineIteration;
	private int maxIndexIterationToBeIncludeInScriptParameters;
	private int maxPageBeforeParallelize;
		
	/**
	 * May be null when set through the full constructor or the setter, and
	 * canReinterpretFromContext then answers false for every part.
	 */
	private ReinterpretationHandler enableReinterpretations;

	/**
	 * The long parameters come in a different order from the fields: maxCombinationResult follows
	 * pMaxLinesToFilter. Positional calls must therefore follow this parameter list, not the field
	 * list.
	 */
	public HostConfigurationOBEngine(long pLimitToRemoveDeducedValue,
			long pLimitToAddDeducedValue,
			long pCartesianProductMaxSizeWithoutAloneIndex,
			long pCartesianProductMaxSizeWithAloneIndex,
			long pLimitSearchResultGroup,
			long pMaxLinesToFilter,
			long maxCombinationResult,
			int alMaxSuggestedValueBetweenRef,
			int cartesianProductMaxSize,
			int maxArticleLineIteration,
			int maxIndexIterationToBeIncludeInScriptParameters,
			int maxPageBeforeParallelize,
			ReinterpretationHandler enableReinterpretations) {
		this.setLimitToRemoveDeducedValue(pLimitToRemoveDeducedValue);
		this.setLimitToAddDeducedValue(pLimitToAddDeducedValue);
		this.setCartesianProductMaxSizeWithoutAloneIndex(pCartesianProductMaxSizeWithoutAloneIndex);
		this.setCartesianProductMaxSizeWithAloneIndex(pCartesianProductMaxSizeWithAloneIndex);
		this.setLimitSearchResultGroup(pLimitSearchResultGroup);
		this.setMaxLinesToFilter(pMaxLinesToFilter);
		this.setMaxCombinationResult(maxCombinationResult);
		// The handler is stored exactly as passed, null included.
		this.setEnableReinterpretations(enableReinterpretations);

		// Each int limit is set only when positive. For example, a maxPageBeforeParallelize of 0
		// leaves the field at 0, not 500, because this constructor never reads the constants.
		if (alMaxSuggestedValueBetweenRef>0) {
			this.setAlMaxSuggestedValueBetweenRef(alMaxSuggestedValueBetweenRef);
		}

		if (cartesianProductMaxSize>0) {
			this.setCartesianProductMaxSize(cartesianProductMaxSize);
		}

		if (maxArticleLineIteration>0) {
			this.setMaxArticleLineIteration(maxArticleLineIteration);
		}

		if (maxIndexIterationToBeIncludeInScriptParameters>0) {
			this.setMaxIndexIterationToBeIncludeInScriptParameters(maxIndexIterationToBeIncludeInScriptParameters);
		}
		
		if (maxPageBeforeParallelize>0) {
			this.setMaxPageBeforeParallelize(maxPageBeforeParallelize);
		}
	}

	public HostConfigurationOBEngine() {
		// Delegates with a null configuration, so every limit takes its default and the handler
		// built below has every flag false.
		this(null);
	}

	public HostConfigurationOBEngine(InstanceConfiguration instanceConfiguration) {
		// Sets all twelve limits from the constants, so none is left at 0 on this path.
		this.setLimitToRemoveDeducedValue(HostConfigurationOBEngine.DEFAULT_LIMIT_TO_REMOVE_DEDUCED_VALUE);
		this.setLimitToAddDeducedValue(HostConfigurationOBEngine.DEFAULT_LIMIT_TO_ADD_DEDUCED_VALUE);
		this.setCartesianProductMaxSizeWithoutAloneIndex(HostConfigurationOBEngine.DEFAULT_MAX_SIZE_CARTESIAN_PRODUCT_WITHOUT_ALONE_INDEX);
		this.setCartesianProductMaxSizeWithAloneIndex(HostConfigurationOBEngine.DEFAULT_MAX_SIZE_CARTESIAN_PRODUCT_WITH_ALONE_INDEX);
		this.setLimitSearchResultGroup(HostConfigurationOBEngine.DEFAULT_LIMIT_SEARCH_RESULT_GROUP);
		this.setMaxLinesToFilter(HostConfigurationOBEngine.DEFAULT_MAX_LINES_TO_FILTER);
		this.setAlMaxSuggestedValueBetweenRef(HostConfigurationOBEngine.AL_MAX_SUGGESTED_VALUE_BETWEEN_REF);
		this.setCartesianProductMaxSize(HostConfigurationOBEngine.MAX_CARTESIAN_PRODUCT_SIZE);
		this.setMaxCombinationResult(HostConfigurationOBEngine.DEFAULT_MAX_COMBINATION_RESULT);
		this.setMaxArticleLineIteration(HostConfigurationOBEngine.MAX_ARTICLE_LINES_ITERATION);
		this.setMaxIndexIterationToBeIncludeInScriptParameters(HostConfigurationOBEngine.MAX_INDEX_ITERATION_TO_BE_INCLUDE_IN_SCRIPT_PARAMETERS);
		this.setMaxPageBeforeParallelize(HostConfigurationOBEngine.MAX_PAGE_BEFORE_PARALLELIZE);
		
		// A new handler is built on each construction, with its flags derived from
		// instanceConfiguration, null included.
		this.setEnableReinterpretations(new ReinterpretationHandler(instanceConfiguration));
	}

	/**
	 * Returns the handler object itself, so changing its flags through its setters changes the
	 * answers of canReinterpretFromContext here.
	 */
	public ReinterpretationHandler getEnableReinterpretations() {
		return this.enableReinterpretations;
	}

	public void setEnableReinterpretations(ReinterpretationHandler enableReinterpretations) {
		this.enableReinterpretations = enableReinterpretations;
	}

	public int getAlMaxSuggestedValueBetweenRef() {
		return this.alMaxSuggestedValueBetweenRef;
	}

	/**
	 * The setters store any value, zero and negatives included, without the positivity check the
	 * full constructor applies.
	 */
	public void setAlMaxSuggestedValueBetweenRef(int alMaxSuggestedValueBetweenRef) {
		this.alMaxSuggestedValueBetweenRef = alMaxSuggestedValueBetweenRef;
	}

	public long getMaxLinesToFilter() {
		return this.maxLinesToFilter;
	}

	public void setMaxLinesToFilter(long maxLinesToFilter) {
		this.maxLinesToFilter = maxLinesToFilter;
	}

	public long getLimitSearchResultGroup() {
		return this.limitSearchResultGroup;
	}

	public void setLimitSearchResultGroup(long limitSearchResultGroup) {
		this.limitSearchResultGroup = limitSearchResultGroup;
	}

	public long getCartesianProductMaxSizeWithAloneIndex() {
		return this.cartesianProductMaxSizeWithAloneIndex;
	}

	public void setCartesianProductMaxSizeWithAloneIndex(long cartesianProductMaxSizeWithAloneIndex) {
		this.cartesianProductMaxSizeWithAloneIndex = cartesianProductMaxSizeWithAloneIndex;
	}

	public long getCartesianProductMaxSizeWithoutAloneIndex() {
		return this.cartesianProductMaxSizeWithoutAloneIndex;
	}

	public void setCartesianProductMaxSizeWithoutAloneIndex(long cartesianProductMaxSizeWithoutAloneIndex) {
		this.cartesianProductMaxSizeWithoutAloneIndex = cartesianProductMaxSizeWithoutAloneIndex;
	}

	public long getLimitToAddDeducedValue() {
		return this.limitToAddDeducedValue;
	}

	public void setLimitToAddDeducedValue(long limitToAddDeducedValue) {
		this.limitToAddDeducedValue = limitToAddDeducedValue;
	}

	public long getLimitToRemoveDeducedValue() {
		return this.limitToRemoveDeducedValue;
	}

	public void setLimitToRemoveDeducedValue(long limitToRemoveDeducedValue) {
		this.limitToRemoveDeducedValue = limitToRemoveDeducedValue;
	}

	public int getCartesianProductMaxSize() {
		return this.cartesianProductMaxSize;
	}

	public void setCartesianProductMaxSize(int cartesianProductMaxSize) {
		this.cartesianProductMaxSize = cartesianProductMaxSize;
	}

	public long getMaxCombinationResult() {
		return this.maxCombinationResult;
	}

	public void setMaxCombinationResult(long maxCombinationResult) {
		this.maxCombinationResult = maxCombinationResult;
	}

	public int getMaxArticleLineIteration() {
		return this.maxArticleLineIteration;
	}

	public void setMaxArticleLineIteration(int maxArticleLineIteration) {
		this.maxArticleLineIteration = maxArticleLineIteration;
	}

	public int getMaxIndexIterationToBeIncludeInScriptParameters() {
		return this.maxIndexIterationToBeIncludeInScriptParameters;
	}

	public void setMaxIndexIterationToBeIncludeInScriptParameters(int maxIndexIterationToBeIncludeInScriptParameters) {
		this.maxIndexIterationToBeIncludeInScriptParameters = maxIndexIterationToBeIncludeInScriptParameters;
	}

	/**
	 * Checks both for null before delegating. The handler switches on the enum, and a switch on a
	 * null enum value throws NullPointerException, so a null part or a missing handler gives false
	 * instead.
	 */
	public boolean canReinterpretFromContext(APPLICATION_PART pContext) {
		if (pContext!=null && this.enableReinterpretations!=null) {
			return this.enableReinterpretations.canReinterpretFromContext(pContext);
		} else {
			return false;
		}
	}

	public int getMaxPageBeforeParallelize() {
		return this.maxPageBeforeParallelize;
	}

	public void setMaxPageBeforeParallelize(int maxPageBeforeParallelize) {
		this.maxPageBeforeParallelize = maxPageBeforeParallelize;
	}
}

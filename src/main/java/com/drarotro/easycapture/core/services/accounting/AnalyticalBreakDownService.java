/*
 * Reads, removes, extends and saves the analytical breakdown stored for a buyer, handing every
 * storage call to one DAO built in the constructor from the injected DAO factory and the assisted
 * HostContext. Guice assisted injection creates instances, since the constructor is private. The
 * main path is addAnalyticalBreakdownPartToBuyer: it loads the buyer's breakdown, makes an empty
 * one of the requested subtype when none exists, attaches the grid and a section part that fits
 * the concrete subtype, then saves the result.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSectionDetails;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAOFactory;

public class AnalyticalBreakDownService implements IAnalyticalBreakDownService
{
	/**
	 * Bound to the HostContext given at construction, so each service instance reads and writes
	 * through that one context.
	 */
	private final AnalyticalBreakdownDAO analyticalBreakdownDAO;

	/**
	 * Constructor
	 */
	@Inject
	private AnalyticalBreakDownService( final AnalyticalBreakdownDAOFactory analyticalBreakdownDAOFactory,
			@Assisted final HostContext hostContext )
	{
		super();
		this.analyticalBreakdownDAO = analyticalBreakdownDAOFactory.create( hostContext );
	}

	@Override
	public AAnalyticalBreakdown getAnalyticalBreakDownByBuyer( final String buyerID )
	{
		return this.analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer( buyerID );
	}

	@Override
	public long deleteAnalyticalBreakDownForBuyer( final String buyerID )
	{
		// Passes the DAO's count back unchanged.
		return this.analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer( buyerID );
	}

	@Override
	public void addAnalyticalBreakdownPartToBuyer( final String buyerID,
			final String ventilationClass,
			final String planName,
			final String planCode,
			final boolean mandatory,
			final GroupSectionDetails groupSectionDetails,
			final Section[] section,
			final AVentilateGrid ventilatedGrid )
	{
		// A stored breakdown always wins, so ventilationClass matters only when the buyer has
		// none; a buyer holding a VentilationByPlan keeps it even if the caller names
		// VentilationBySection.
		AAnalyticalBreakdown analyticalBreakdown = this.analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer( buyerID );
		if ( analyticalBreakdown == null )
		{ // creation of a default AAnalyticalBreakdownBean
			analyticalBreakdown = createNewAnalyticalBreakdown( ventilationClass, buyerID );
		}
		// Null here means ventilationClass matched neither known subtype; nothing is added or
		// saved, and the caller gets no signal.
		if ( analyticalBreakdown != null )
		{
			analyticalBreakdown.addGrid( ventilatedGrid );
			// The concrete type picks the arguments: planName, planCode and mandatory go to a plan
			// breakdown, groupSectionDetails to a section breakdown, and the rest are ignored. Any
			// other subtype receives only the grid.
			if ( analyticalBreakdown instanceof VentilationByPlan )
			{
				( (VentilationByPlan)analyticalBreakdown ).addSection( planName, planCode, mandatory, section );

			} else if ( analyticalBreakdown instanceof VentilationBySection )
			{
				( (VentilationBySection)analyticalBreakdown ).addGroupSection( groupSectionDetails, section );

			}
			// The DAO's return value is dropped here, unlike in save below.
			this.analyticalBreakdownDAO.save( analyticalBreakdown );
		}
	}

	private AAnalyticalBreakdown createNewAnalyticalBreakdown( final String ventilationClass, final String pBuyerID )
	{
		AAnalyticalBreakdown analyticalBreakdown = null;
		// Matches on the simple class name only, so "VentilationByPlan" works, while a fully
		// qualified name or a different letter case yields null.
		if ( VentilationByPlan.class.getSimpleName().equals( ventilationClass ) )
		{ // creation of a default AAnalyticalBreakdownBean
			analyticalBreakdown = new VentilationByPlan( pBuyerID );
		} else if ( VentilationBySection.class.getSimpleName().equals( ventilationClass ) )
		{ // creation of a default AAnalyticalBreakdownBean
			analyticalBreakdown = new VentilationBySection( pBuyerID );
		}
		return analyticalBreakdown;
	}

	@Override
	public boolean save( final AAnalyticalBreakdown pAnalyticalBreakdown )
	{
		// True only when the DAO reports a value above zero; zero or a negative result gives
		// false.
		return this.analyticalBreakdownDAO.save( pAnalyticalBreakdown ) > 0L;
	}
}

/*
 * Splits one accounting line's amount over monthly or yearly periods between two dates, returning
 * one copy of the line per period. The public divideLine resolves the start and end index IDs to
 * dates through FlatDocumentIndexes. The private one stamps the original line with the dates,
 * PERIOD_DIVISION, a shared UUID and this division, reads the decimal settings, then clones the
 * line for each amount. divideMonthly alone picks the strategy: months counted against dayLimit,
 * or parts cut at the yearly dateDayLimit/dateMonthLimit boundary in proportion to month counts.
 * Rounding leftovers land in the last slice.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class DivisionLineByPeriod {

    /**
     * Index IDs resolved to the period's start and end dates through FlatDocumentIndexes.
     */
    private String startIndexID;

    private String endIndexID;
    // dayLimit ex 20
    private int dayLimit;
    // ex: YEARLY -> 1/03
    private int dateDayLimit;

    /**
     * 1-based month of the yearly boundary, paired with dateDayLimit;
     * getNextEndDateFromDivisionYearly subtracts 1 to match Calendar's 0-based months.
     */
    private int dateMonthLimit;

    /**
     * True selects monthly splitting; otherwise yearly splitting is used whatever divideYearly
     * holds.
     */
    private boolean divideMonthly;

    private boolean divideYearly;

    public DivisionLineByPeriod(String startIndexID, String endIndexID, int dayLimit,
            int dateDayLimit, int dateMonthLimit, boolean divideMonthly, boolean divideYearly) {
        super();
        this.startIndexID = startIndexID;
        this.endIndexID = endIndexID;
        this.dayLimit = dayLimit;
        this.dateDayLimit = dateDayLimit;
        this.dateMonthLimit = dateMonthLimit;
        this.divideMonthly = divideMonthly;
        this.divideYearly = divideYearly;
    }

    /**
     * Field-by-field copy, used by the AccountEntryLine copy constructor so each period slice
     * holds its own division.
     */
    public DivisionLineByPeriod(DivisionLineByPeriod pDivisionLineByPeriod) {
        this(pDivisionLineByPeriod.getStartIndexID(),
                pDivisionLineByPeriod.getEndIndexID(),
                pDivisionLineByPeriod.getDayLimit(),
                pDivisionLineByPeriod.getDateDayLimit(),
                pDivisionLineByPeriod.getDateMonthLimit(),
                pDivisionLineByPeriod.getDivideMonthly(),
                pDivisionLineByPeriod.getDivideYearly());
    }

    public DivisionLineByPeriod() {
        super();
    }

    public String getEndIndexID() {
        return endIndexID;
    }

    public void setEndIndexID(String endIndexID) {
        this.endIndexID = endIndexID;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }

    public String getStartIndexID() {
        return startIndexID;
    }

    public void setStartIndexID(String startIndexID) {
        this.startIndexID = startIndexID;
    }

    public int getDateDayLimit() {
        return dateDayLimit;
    }

    public void setDateDayLimit(int dateDayLimit) {
        this.dateDayLimit = dateDayLimit;
    }

    public int getDateMonthLimit() {
        return dateMonthLimit;
    }

    public void setDateMonthLimit(int dateMonthLimit) {
        this.dateMonthLimit = dateMonthLimit;
    }

    public boolean getDivideMonthly() {
        return divideMonthly;
    }

    public void setDivideMonthly(boolean divideMonthly) {
        this.divideMonthly = divideMonthly;
    }

    public boolean getDivideYearly() {
        return divideYearly;
    }

    public void setDivideYearly(boolean divideYearly) {
        this.divideYearly = divideYearly;
    }

    /**
     * A null line gives an empty list; a null amount or missing indexes return the line alone and
     * unstamped.
     */
    public List<AccountEntryLine> divideLine(AccountEntryLine pLine, FlatDocumentIndexes pFlatDocumentIndexes,
            HostConfiguration hostConfiguration) {
        if (pLine == null) {
            return Collections.emptyList();
        }
        if (pLine.getAmount() == null || pFlatDocumentIndexes == null) {
            return Collections.singletonList(pLine);
        }
        Date startDate = pFlatDocumentIndexes.getDateFromIndexID(this.startIndexID, hostConfiguration);
        Date endDate = pFlatDocumentIndexes.getDateFromIndexID(this.endIndexID, hostConfiguration);
        return divideLine(pLine, startDate, endDate, hostConfiguration);
    }

    /**
     * Missing dates also return the line alone. Otherwise the original is stamped before cloning
     * so every copy inherits PERIOD_DIVISION, one shared UUID and this division. The returned list
     * holds only the copies, numbered from 1.
     */
    private List<AccountEntryLine> divideLine(AccountEntryLine
            pAccountEntryLine,
            Date pStartDate, Date pEndDate, HostConfiguration hostConfiguration) {
        List<AccountEntryLine> result = new ArrayList<>();
        if (pStartDate == null || pEndDate == null) {
            return Collections.singletonList(pAccountEntryLine);
        }
        pAccountEntryLine.setStartDateUsedForPeriod(pStartDate);
        pAccountEntryLine.setEndDateUsedForPeriod(pEndDate);

        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(pStartDate);

        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTime(pEndDate);

        double totalAmount = pAccountEntryLine.getAmount();

        pAccountEntryLine.setGenerationType(GenerationType.PERIOD_DIVISION);
        pAccountEntryLine.setGeneratedFromIndexID(UUID.randomUUID().toString());
        pAccountEntryLine.setAutoDivision(this);

        // Without decimal settings, both the rounding count and the acceptable gap stay 0.
        double decimalGap = 0;
        int nbDecimal = 0;
        if (hostConfiguration != null && hostConfiguration.getHostConfigurationDisplay() != null
                && hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal() != null) {
            decimalGap = hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap();
            nbDecimal = hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getNbDecimal();
        }

        // A yearly split of an amount that is already almost zero yields no amounts, so the result
        // list is then empty.
        List<Double> amounts = this.divideMonthly ? divideAmountMonthly(totalAmount, startDateCalendar, endDateCalendar, nbDecimal)
                : divideAmountYearly(totalAmount, startDateCalendar, endDateCalendar, nbDecimal, decimalGap);
        for (int i = 0; i < amounts.size(); i++) {
            AccountEntryLine cloneEntry = new AccountEntryLine(pAccountEntryLine);
            cloneEntry.setAmount(amounts.get(i));
            cloneEntry.setIdGenerationForPeriod(i + 1);
            result.add(cloneEntry);
        }
        return result;
    }

    /**
     * Gives equal rounded parts, with the last period taking whatever remains so the slices add
     * back to the total. A count of 0 is raised to 1. Example: 100 over 3 periods with a part of
     * 33.33 gives 33.33, 33.33 and 33.34.
     */
    private List<Double> divideAmountMonthly(double pTotalAmount, Calendar pStartDate,
            Calendar pEndDate, int pNbDecimal) {
        List<Double> amounts = new ArrayList<>();

        int nbPeriod = calculNbPeriod(pStartDate, pEndDate);
        if (nbPeriod == 0) {
            nbPeriod = 1;
        }
        double totalAmount = pTotalAmount;
        double amountPart = DataUtil.amountRounded(totalAmount / nbPeriod, pNbDecimal);
        for (int i = 0; i < nbPeriod; i++) {
            if (i == nbPeriod - 1) {

                amounts.add(DataUtil.amountRounded(totalAmount, pNbDecimal));
            } else {
                amounts.add(amountPart);
            }
            totalAmount -= amountPart;
        }
        return amounts;
    }

    /**
     * Splits the amount into yearly periods ending on dateDayLimit/dateMonthLimit,
     * each part proportional to its number of months.
     */
    private List<Double> divideAmountYearly(double pTotalAmount, Calendar pStartDate,
            Calendar pEndDate, int pNbDecimal, double pDecimalGap) {
        List<Double> amounts = new ArrayList<>();
        int nbTotalMonths = calculNbPeriodForYearly(pStartDate, pEndDate);
        if (nbTotalMonths == 0) {
            nbTotalMonths = 1;
        }
        double totalAmount = pTotalAmount;

        // Unrounded amount per month; each slice multiplies it by its own month count.
        double amountPart = totalAmount / nbTotalMonths;

        Calendar newStartCalculDate;

        double subAmount;
        Calendar startDate = (Calendar) pStartDate.clone();
        // Stops once the remainder is almost zero within the gap, or once the next boundary
        // reaches the end date; that last slice takes the whole rounded remainder. Example: 1200
        // from 1 Jan to 31 Dec with a 31/03 boundary counts 12 months, so 100 a month. The slice
        // to 31 Mar covers 3 months, giving 300; the next boundary falls past the end, leaving
        // 900.
        while (!DataUtil.almostZero(totalAmount, pDecimalGap)) {
            newStartCalculDate = getNextEndDateFromDivisionYearly(startDate);
            if (newStartCalculDate.compareTo(pEndDate) >= 0) {
                subAmount = totalAmount;
                subAmount = DataUtil.amountRounded(subAmount, pNbDecimal);
                amounts.add(subAmount);
                break;
            } else {
                subAmount = amountPart * calculNbPeriodForYearly(startDate, newStartCalculDate);
                subAmount = DataUtil.amountRounded(subAmount, pNbDecimal);
            }
            // The next slice starts the day after the boundary.
            newStartCalculDate.add(Calendar.DAY_OF_MONTH, 1);
            startDate = newStartCalculDate;
            amounts.add(subAmount);
            totalAmount -= subAmount;
        }

        return amounts;
    }

    /**
     * Builds the boundary at midnight in the start date's year and moves it a year on if it is not
     * after the start. Example with a 31/03 boundary: 15 Jan gives 31 Mar of that year, and 10 May
     * gives 31 Mar of the next.
     */
    private Calendar getNextEndDateFromDivisionYearly(Calendar pStartDate) {
        Calendar nextEndDate = new GregorianCalendar(pStartDate.get(Calendar.YEAR),
                this.dateMonthLimit - 1, this.dateDayLimit);
        if (nextEndDate.compareTo(pStartDate) <= 0) {
            nextEndDate.add(Calendar.YEAR, 1);
        }
        return nextEndDate;
    }

    /**
     * Counts month steps from the start until reaching the end's month and year, then adds one if
     * the end day is past the stepped start day. Example: 15 Jan to 14 Apr gives 3, and to 20 Apr
     * gives 4. Calendar.add clamps the day, so a 31 Jan start steps to the end of February.
     */
    private int calculNbPeriodForYearly(Calendar pStartDate, Calendar pEndDate) {
        int nbPeriod = 0;

        // force copy and not replace
        Calendar startDate = (Calendar) pStartDate.clone();

        while (startDate.get(Calendar.MONTH) < pEndDate.get(Calendar.MONTH)
                || startDate.get(Calendar.YEAR) < pEndDate.get(Calendar.YEAR)) {
            nbPeriod++;
            startDate.add(Calendar.MONTH, 1);
        }
        if (pEndDate.get(Calendar.DAY_OF_MONTH) > startDate.get(Calendar.DAY_OF_MONTH)) {
            nbPeriod++;
        }

        return nbPeriod;
    }

    /**
     * Counts the start month only when its day is at or below dayLimit, each month stepped
     * through, and the end month only when its day is past dayLimit. Example with dayLimit 20: 15
     * Jan to 25 Mar gives 1 + 1 for February + 1 = 3, while 25 Jan to 10 Mar gives 1.
     */
    private int calculNbPeriod(Calendar pStartDate, Calendar pEndDate) {
        int nbPeriod = 0;

        // force copy and not replace
        Calendar startDate = (Calendar) pStartDate.clone();
        //is start date continue to this period
        if (startDate.get(Calendar.DAY_OF_MONTH) <= this.dayLimit) {
            nbPeriod++;
        }
        startDate.add(Calendar.MONTH, 1);

        while (startDate.get(Calendar.MONTH) < pEndDate.get(Calendar.MONTH)
                || startDate.get(Calendar.YEAR) < pEndDate.get(Calendar.YEAR)) {
            nbPeriod++;
            startDate.add(Calendar.MONTH, 1);
        }

        if (pEndDate.get(Calendar.DAY_OF_MONTH) > this.dayLimit) {
            nbPeriod++;
        }

        return nbPeriod;
    }
}

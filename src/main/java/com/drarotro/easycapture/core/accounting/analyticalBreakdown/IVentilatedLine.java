package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

public interface IVentilatedLine {
    double getAllocatedAmount();
    void setTypeValue(ISectionModelValue.TYPEVALUE typevalue);
    ISectionModelValue.TYPEVALUE getTypeValue();
    /**
     * Empty means zero within pDecimalGap and no section attached.
     */
    boolean isEmpty(double pDecimalGap);

    boolean hasNoSections();

    /**
     * pPercent is on a 0-100 scale, not a 0-1 fraction.
     */
    void setAllocatedAmountPercent(double pTotalAmount, double pPercent, int pNbDecimal);

    /**
     * Retourne le montant allouée en pourcentage du totalAmount
     * @param pTotalAmount montant de référence par rapport auquel le pourcentage est déterminé
     * @param pNbDecimal nombre de décimal du pourcentage de retour.
     * @return un pourcentage
     */
    double getPercentAmount(double pTotalAmount, int pNbDecimal);

    void reverseAmount();
}

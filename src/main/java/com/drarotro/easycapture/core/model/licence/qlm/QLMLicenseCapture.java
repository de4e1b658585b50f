/*
 * Wraps a QLM license product and reduces its enabled features to four totals: consoles, advanced
 * invoices per year, standard invoices per year and maintenance months. The totals are computed
 * once, at construction, into final fields. Each total sums the amount of every enabled constant
 * of one feature enum. toLicenceInfo then copies these totals, the product name, activation key,
 * computer ID, today's date and status flags into a LicenceInfo.
 */
package com.drarotro.easycapture.core.model.licence.qlm;

import com.drarotro.common.license.qlm.model.AQLMLicenseProduct;
import com.drarotro.common.license.qlm.model.ELicenseStatus;
import com.drarotro.easycapture.core.model.licence.LicenceInfo;

import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

/**
 * Specialization of AQLMLicenseProduct specifically for the CAPTURE context
 * <br>This class will facilitate the drawing of data contained in the QLMLicence
 * */
public class QLMLicenseCapture extends AQLMLicenseProduct {

    public final int nbConsole;

    public final int nbAdvancedInvoiceYear;

    public final int nbStandardInvoiceYear;

    public final int nbMaintenanceMonths;

    /**
     * Initialize and calculate the internal members
     *
     * @param qlmLicenseProduct the QLM license product to wrap
     */
    public QLMLicenseCapture(AQLMLicenseProduct qlmLicenseProduct) {
        // The base state must be set by super first, because each calculate method asks
        // isFeatureEnable on the wrapped product.
        super(qlmLicenseProduct);
        nbConsole = calculateNBConsole();
        nbAdvancedInvoiceYear = calculateNBAdvancedInvoiceYear();
        nbStandardInvoiceYear = calculateNBStandardInvoiceYear();
        nbMaintenanceMonths = calculateNBMaintenanceMonths();
    }


    private int calculateNBMaintenanceMonths () {
        int nbMaintenanceMonths = 0;

        for (QLMFeatureCaptureMaintenanceMonths featureCaptureMaintenanceMonths : QLMFeatureCaptureMaintenanceMonths.values()) {
            if (isFeatureEnable(featureCaptureMaintenanceMonths)) {
                nbMaintenanceMonths += featureCaptureMaintenanceMonths.getMaintenanceMonths();
            }
        }

        return nbMaintenanceMonths;
    }


    /**
     * Enabled values add up rather than pick one, so a product with NB_1000 and NB_5000 enabled
     * gets 1000 + 5000 = 6000 advanced invoices per year.
     */
    private int calculateNBAdvancedInvoiceYear () {
        int nbAdvancedInvoiceYear = 0;

        for (QLMFeatureCaptureNBAdvancedInvoiceYear featureCaptureNBInvoiceYear : QLMFeatureCaptureNBAdvancedInvoiceYear.values()) {
            if (isFeatureEnable(featureCaptureNBInvoiceYear)) {
                nbAdvancedInvoiceYear += featureCaptureNBInvoiceYear.getInvoice();
            }
        }

        return nbAdvancedInvoiceYear;
    }


    private int calculateNBStandardInvoiceYear () {
        int nbStandardInvoiceYear = 0;

        for (QLMFeatureCaptureNBStandardInvoiceYear featureCaptureNBStandardInvoiceYear : QLMFeatureCaptureNBStandardInvoiceYear.values()) {
            if (isFeatureEnable(featureCaptureNBStandardInvoiceYear)) {
                nbStandardInvoiceYear += featureCaptureNBStandardInvoiceYear.getInvoice();
            }
        }

        return nbStandardInvoiceYear;
    }


    private int calculateNBConsole () {
        int nbConsole = 0;

        for (QLMFeatureCaptureNBConsoles featureCaptureNBConsoles : QLMFeatureCaptureNBConsoles.values()) {
            if (isFeatureEnable(featureCaptureNBConsoles)) {
                nbConsole += featureCaptureNBConsoles.getNBConsole();
            }
        }

        return nbConsole;
    }


    public LicenceInfo toLicenceInfo () {
        // The licence counts as active for either a demo key or a permanent key; any other status
        // gives false.
        boolean status = hasStatus(ELicenseStatus.EKeyDemo) || hasStatus(ELicenseStatus.EKeyPermanent);
        final SimpleDateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy");
        fromFormat.setLenient(false);

        // The date passed is today, formatted dd/MM/yyyy, the same pattern LicencesInfo parses its
        // birth date with; the demo flag is passed again on its own as the last argument.
        return new LicenceInfo(qlmProduct.productName, activationKey, computerID, fromFormat.format(DateTime.now().toDate()), status, nbConsole,  nbAdvancedInvoiceYear, nbStandardInvoiceYear, hasStatus(ELicenseStatus.EKeyDemo));
    }
}

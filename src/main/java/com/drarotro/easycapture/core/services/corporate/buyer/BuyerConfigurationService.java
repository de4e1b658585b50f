/*
 * Resolves and stores per-buyer OCR settings, falling back to the host-wide OCR configuration when
 * a buyer has none. Each instance is bound to one HostContext, which scopes its
 * BuyerConfigurationDAO and supplies that fallback. Reads go through getBuyerConfigurationOCR,
 * which the bean variant calls with the bean's buyer id. Writes either update the OCR part of the
 * buyer's record or create a new record; a null configuration instead removes the OCR part.
 */
package com.drarotro.easycapture.core.services.corporate.buyer;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerConfigurationDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerConfigurationDAOFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.buyer.BuyerConfiguration;

import org.bson.types.ObjectId;

public class BuyerConfigurationService implements IBuyerConfigurationService {
    private final OBLogger logger;
    private final BuyerConfigurationDAO buyerConfigurationDAO;
    private final HostContext hostContext;

    @Inject
    public BuyerConfigurationService(BuyerConfigurationDAOFactory buyerConfigurationDAOFactory, @Assisted HostContext pHostContext) {
        this.logger = new OBLogger(BuyerConfigurationService.class, pHostContext);
        this.hostContext =  pHostContext;
        this.buyerConfigurationDAO = buyerConfigurationDAOFactory.create(hostContext);
    }

    @Override
    public HostConfigurationOCR getBuyerConfigurationOCR(String pBuyerID) {
        // A null or empty id returns null with no host fallback; getBuyerConfigurationOCRFromBean
        // adds that fallback itself.
        if(pBuyerID == null || pBuyerID.isEmpty()) {
            return null;
        }
        BuyerConfiguration configuration = buyerConfigurationDAO.getByBuyerID(pBuyerID);

        // A missing record and a record without OCR settings are handled alike; null comes back
        // only if the host configuration is absent too.
        if(configuration == null || configuration.getConfigurationOCR() == null) {
            return (hostContext.getHostConfiguration() != null ? hostContext.getHostConfiguration().getHostConfigurationOCR() : null);
        } else {
            return configuration.getConfigurationOCR();
        }
    }

    @Override
    public HostConfigurationOCR getBuyerConfigurationOCRFromBean(DocumentBean bean) {
        HostConfigurationOCR ocrConfig = null;
        if(bean != null && bean.getBuyer() != null) {
            ocrConfig = getBuyerConfigurationOCR(bean.getBuyer().getIdString());
        }
        // Covers a null bean, a bean with no buyer, and an empty buyer id, all of which leave
        // ocrConfig null.
        if(ocrConfig == null && hostContext.getHostConfiguration() != null) {
            ocrConfig = hostContext.getHostConfiguration().getHostConfigurationOCR();
        }
        return ocrConfig;
    }

    @Override
    public void saveBuyerConfigurationOCR(String pBuyerID, HostConfigurationOCR configurationOCR) {
        if(pBuyerID == null || pBuyerID.isEmpty()) {
            return;
        }
        // Null means clear the buyer's OCR settings rather than store null.
        if(configurationOCR == null) {
            resetConfigurationOCR(pBuyerID);
        } else {
            //Get Current configuration
            BuyerConfiguration configuration = buyerConfigurationDAO.getByBuyerID(pBuyerID);
            if (configuration == null) {
                // Only the first save for a buyer creates a record with a fresh ObjectId; later
                // saves find and update it.
                configuration = new BuyerConfiguration(ObjectId.get(), pBuyerID, configurationOCR);
            }else{
                configuration.setConfigurationOCR(configurationOCR);
            }

            buyerConfigurationDAO.save(configuration);
        }
    }

    @Override
    public void resetConfigurationOCR(String pBuyerID) {
        buyerConfigurationDAO.removeConfigurationOCR(pBuyerID);
    }
}

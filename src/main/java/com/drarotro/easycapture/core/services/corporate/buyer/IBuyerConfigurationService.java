/*
 * Contract for reading, saving and clearing a buyer's OCR settings, either by buyer id or from a
 * document bean's buyer.
 */
package com.drarotro.easycapture.core.services.corporate.buyer;

import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

public interface IBuyerConfigurationService {

    HostConfigurationOCR getBuyerConfigurationOCR(String pBuyerID);

    HostConfigurationOCR getBuyerConfigurationOCRFromBean(DocumentBean bean);

    void saveBuyerConfigurationOCR(String pBuyerID, HostConfigurationOCR configurationOCR);

    void resetConfigurationOCR(String pBuyerID);
}

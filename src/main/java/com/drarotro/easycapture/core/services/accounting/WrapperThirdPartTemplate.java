/*
 * Pairs a third-party template with a third-party type and uses them to pull template-driven
 * values out of an account's additional information. For a personal account whose type equals the
 * third-party type's account type, an entry matches an extractor when its ID equals that
 * extractor's ID, or that ID plus the force suffix. Each matching entry is moved out of the
 * account into a map keyed by extractor ID. Each map value holds the entry's value and whether its
 * ID carried the force suffix.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WrapperThirdPartTemplate {

    /**
     * Suffix marker: an additional-information ID written as extractor ID + "_" + this value still
     * matches that extractor and sets the pair's boolean to true.
     */
    public static String FORCE_UPDATE_VALUE = "FORCE";

    private ThirdPartTemplate thirdPartTemplate;
    private ThirdPartType thirdPartType;


    public WrapperThirdPartTemplate(ThirdPartTemplate pThirdPartTemplate, ThirdPartType pThirdPartType) {
        thirdPartTemplate = pThirdPartTemplate;
        thirdPartType = pThirdPartType;
    }


    public ThirdPartTemplate getThirdPartTemplate() {
        return thirdPartTemplate;
    }

    public void setThirdPartTemplate(ThirdPartTemplate thirdPartTemplate) {
        this.thirdPartTemplate = thirdPartTemplate;
    }

    public ThirdPartType getThirdPartType() {
        return thirdPartType;
    }

    public void setThirdPartType(ThirdPartType thirdPartType) {
        this.thirdPartType = thirdPartType;
    }

    public HashMap<String, OBPairValue<String, Boolean>> popIndexAdditionnalInformationFromAccount(Account aAccount) {

        // A non-personal account, any missing piece, or an account type that differs from the
        // third-party type's yields an empty map and leaves the account's information unchanged.
        if (!(aAccount instanceof PersonalAccount) ||
                aAccount.getAdditionnalInfos() == null ||
                thirdPartTemplate == null ||
                thirdPartTemplate.getExtractorsImpl() == null ||
                thirdPartType == null ||
                !aAccount.getType().equals(thirdPartType.getAccountType())) {

            return new HashMap<>();
        }

        HashMap<String, OBPairValue<String, Boolean>> result = new HashMap<>();
        // Matches are collected and removed after the loop, because removing from the collection
        // while forEach walks it could fail.
        List<AdditionalInformation> listToRemove = new ArrayList<>();
        aAccount.getAdditionnalInfos().forEach(addInfo -> {
            DocIndexExtractorImpl ext = ListOperationUtils.firstOrDefault(thirdPartTemplate.getExtractorsImpl(),
                    ex -> ex.getId().equals(addInfo.getId()) || (ex.getId() + "_" + FORCE_UPDATE_VALUE).equals(addInfo.getId()));

            if (ext != null) {
                // putIfAbsent keeps the first entry seen per extractor. If both "X" and "X_FORCE"
                // are present, whichever is met first supplies the value, yet both are removed
                // from the account.
                result.putIfAbsent(ext.getId(), new OBPairValue<>(addInfo.getValue(), shouldForceUpdateValue(addInfo.getId())));
                listToRemove.add(addInfo);
            }
        });
        aAccount.getAdditionnalInfos().removeAll(listToRemove);
        return result;
    }

    private boolean shouldForceUpdateValue(String id) {
        // For example, "vat_FORCE" gives true, while "vat" and null give false.
        return id != null && id.endsWith('_' + FORCE_UPDATE_VALUE);
    }
}

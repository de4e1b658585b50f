/*
 * Declares the operations callers use on ThirdPart records: paged and counted lookups, removal,
 * add-or-update, status changes, and edits to templates, account entries and index zones. It is an
 * interface only, so the order of calls and any shared state belong to the implementations. Some
 * queries take a buyer id and others do not, and several methods take a user, buyer or template as
 * context.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public interface IThirdPartService {

    void deleteAccountFromTemplate(String thirdpartId, String accountId);

    int updateAccountTemplate(Account newaccount, Account oldaccount);

    /**
     * Takes the same filter arguments as getThirdParts but not limit, page or sort, so it can
     * report the total that a paged query draws from.
     */
    long countThirdParts(String buyerId, String archivageTemporaire, Autocomplete.SearchMode partialAccountSearch, String name);

    Iterable<ThirdPart> getThirdParts(String buyerId, String archivageTemporaire, int limit, Autocomplete.SearchMode partialAccountSearch, String name, int page, String sort);

    Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerId, List<DetectedValueInfo> listValues, String id);

    Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> listValues, String name);
    
    /**
     * Returns the ThirdPart with a Boolean in one Pair and declares the checked
     * UnknownHostException, which every caller must catch or pass on.
     */
    Pair<ThirdPart, Boolean> removeThirdPart(HostContext hostContext, String id, boolean b) throws UnknownHostException;

    void saveThirdPart(ThirdPart valueOf);

    ThirdPart addUpdateThirdPart(ThirdPart thirdPart, Buyer currentBuyer, OBUser currentUser);

    /**
     * Overload of the three-argument form that also takes a flag b, a group of templates and one
     * template.
     */
    ThirdPart addUpdateThirdPart(ThirdPart t, Buyer buyer, OBUser user, boolean b, Iterable<Template> templates, Template template);

    ThirdPart getThirdPartById(String id);

    /**
     * The int result is a count, not a record, so callers get no updated objects back.
     */
    int updateThirdPartStatusByBuyerAndType(String id, String string, STATUS_CORPORATE avalidated);

    ThirdPart getThirdPartsFiltered(String id, String partialAccountSearch, String name);

    Iterable<ThirdPart> getThirdPartsByBuyerIdAndPersonalAccountNumber(String id, String name);

    /**
     * Returns a boolean, unlike the methods that return the changed ThirdPart.
     */
    boolean resetCustomizedIndexZone(String id, OBUser currentUser, String newDef);

    boolean resetOneCustomizedIndexZone(OBUser currentUser, String id, String name, String param, String newDef);

    ThirdPart getBestSimilarThirdPart(String buyerId, String criteria, String description);

    void updateDiscountRateGeneration(List<String> idstp, boolean b);

    ThirdPart changeTemplateAccountEntry(String thirdPartId, List<TemplateAccountEntry> newTemplate);
}

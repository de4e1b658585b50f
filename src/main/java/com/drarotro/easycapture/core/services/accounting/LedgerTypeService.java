/*
 * Manages ledger types for one host context: it deletes them by ID, saves them as new or updated
 * records, and lists them. Each delete or save is followed by an audit log entry sent through the
 * log service. That entry's text is a translated message joined to the ledger type's name, and it
 * records the acting user's login. Deletion first removes buyers' links to the type and only then
 * removes the type itself.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;

import java.util.List;

import javax.inject.Inject;

public class LedgerTypeService implements ILedgerTypeService {

    /**
     * All four collaborators are built from their factories with the same host context, so every
     * call works on that host's data.
     */
    private final LedgerTypeDAO ledgerTypeDAO;
    private final BuyerDAO buyerDAO;
    private final ILogService logService;
    private final IMessagesI18n messageI18n;


    @Inject
    public LedgerTypeService(LedgerTypeDAOFactory pLedgerTypeDAOFactory,
                             BuyerDAOFactory pBuyerDAOFactory,
                             ILogServiceFactory pLogServiceFactory,
                             IMessagesI18nFactory messagesI18nFactory,
                             @Assisted HostContext hostContext) {
        buyerDAO = pBuyerDAOFactory.create(hostContext);
        ledgerTypeDAO = pLedgerTypeDAOFactory.create(hostContext);
        logService = pLogServiceFactory.create(hostContext);
        messageI18n = messagesI18nFactory.create(hostContext);
    }

    @Override
    public void delete(List<String> ledgerTypeIDs, OBUser user) {
        // A null or empty list does nothing: nothing is deleted and nothing is logged.
        if (ledgerTypeIDs == null || ledgerTypeIDs.isEmpty()) {
            return;
        }
        for (String ledgerTypeID : ledgerTypeIDs) {
            // The type is loaded before deletion so its name is still available for the log
            // message; an unknown ID is skipped without failing the rest of the batch.
            LedgerType ledgerType = ledgerTypeDAO.getByID(ledgerTypeID);
            if (ledgerType == null) {
                continue;
            }
            // Links from buyers to this type are removed before the type itself is deleted.
            buyerDAO.removeLedgersFromType(ledgerTypeID);
            ledgerTypeDAO.delete(ledgerTypeID);
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.ledgerType.delete") + " : " + ledgerType.getName(),
                    Log.ACTION.DELETE, Log.TOPIC.LEDGER_TYPE, ledgerTypeID, user.getLogin()));
        }
    }

    @Override
    public void save(LedgerType ledgerType, OBUser user) {
        if (ledgerType == null) {
            return;
        }
        // Whether the record is new is decided before saving, since the DAO save may give it an
        // ID. For example, a type with a null ID is logged as a creation, and one that already has
        // an ID is logged as an update.
        boolean creation = ledgerType.getId() == null;
        ledgerTypeDAO.save(ledgerType);
        if (creation) {
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.ledgerType.creation") + " : " + ledgerType.getName(),
                    Log.ACTION.ADD, Log.TOPIC.THIRDPART_TYPE, ledgerType.getIdString(), user.getLogin()));
        } else {
            logService.sendAddLog(new Log(messageI18n.getMessage("log.message.ledgerType.update") + " : " + ledgerType.getName(),
                    Log.ACTION.UPDATE, Log.TOPIC.THIRDPART_TYPE, ledgerType.getIdString(), user.getLogin()));
        }
    }

    @Override
    public Iterable<LedgerType> getAll() {
        return ledgerTypeDAO.getAll();
    }
}

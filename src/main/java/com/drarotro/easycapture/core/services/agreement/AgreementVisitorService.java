/*
 * Handles the two agreement kinds through a visitor, and each visit method records a log entry
 * attributed to the user bound at construction. The user-agreement visit first persists the
 * agreement through a user service. The host context and the user are supplied per instance
 * through an assisted-inject factory. The log service and the message catalogue are created from
 * that context once, in the constructor. Both visits return null, because the visitor is typed on
 * Void.
 */
package com.drarotro.easycapture.core.services.agreement;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.agreement.ActionAgreement;
import com.drarotro.easycapture.core.model.users.agreement.ActionAgreementType;
import com.drarotro.easycapture.core.model.users.agreement.UserAgreement;
import com.drarotro.easycapture.core.services.logs.ILogService;
import com.drarotro.easycapture.core.services.logs.ILogServiceFactory;
import com.drarotro.easycapture.core.services.translation.IMessagesI18n;
import com.drarotro.easycapture.core.services.translation.IMessagesI18nFactory;
import com.drarotro.easycapture.core.services.user.IUserServiceFactory;

import javax.inject.Inject;

public class AgreementVisitorService implements IAgreementVisitorService {


    private final HostContext hostContext;

    private final ILogService logService;

    private final IMessagesI18n messagesI18n;

    private final IUserServiceFactory userServiceFactory;

    private final OBUser obUser;

    @Inject
    public AgreementVisitorService(ILogServiceFactory pLogServiceFactory,
                                   IMessagesI18nFactory pMessagesI18nFactory,
                                   IUserServiceFactory userServiceFactory,
                                   @Assisted HostContext pHostContext,
                                   @Assisted OBUser user) {
        logService = pLogServiceFactory.create(pHostContext);
        messagesI18n = pMessagesI18nFactory.create(pHostContext);
        hostContext = pHostContext;
        obUser = user;
        this.userServiceFactory = userServiceFactory;
    }

    @Override
    public Void visit(ActionAgreement actionAgreement) {
        ActionAgreementType agreementType = actionAgreement.getAgreementType();
        // The localized text is the format string and the agreement detail is its only argument. A
        // message with one %s gets the detail substituted, and a message with no placeholder drops
        // the detail. A malformed % specifier makes String.format throw before any log is sent.
        logService.sendAddLog(new Log(String.format(messagesI18n.getMessage(agreementType.getLogMessageID()),
                                                    actionAgreement.getDetail()),
                                      agreementType.getLogAction(),
                                      agreementType.getLogTopic(),
                                      actionAgreement.getTargetID(),
                                      obUser.getLogin()));
        return null;
    }

    @Override
    public Void visit(UserAgreement userAgreement) {
        // The save runs before the log is sent, so if it throws, no log entry is written. The user
        // service is created anew on each visit.
        userServiceFactory.create(hostContext).saveAgreement(obUser, userAgreement);
        logService.sendAddLog(new Log(messagesI18n.getMessage(userAgreement.getAgreementType().getLogMessageID()),
                                      Log.ACTION.UPDATE,
                                      Log.TOPIC.APPLICATION,
                                      obUser.getIdString(),
                                      obUser.getLogin()));
        return null;
    }
}

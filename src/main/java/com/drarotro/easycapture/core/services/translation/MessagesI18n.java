/*
 * Looks up translated text for message keys through Play's MessagesApi, using a language
 * preference list built once per host context. The host's configured log language comes first when
 * a configuration exists and its code yields a Lang. English and then French follow as fallbacks.
 * The Messages chosen in the constructor is reused for every getMessage call.
 */
package com.drarotro.easycapture.core.services.translation;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;

import java.util.ArrayList;
import java.util.List;

import play.i18n.Lang;
import play.i18n.Messages;
import play.i18n.MessagesApi;

public class MessagesI18n implements IMessagesI18n {

    private final Messages messages;

    @Inject
    public MessagesI18n(MessagesApi pMessagesApi, @Assisted HostContext pHostContext){
        List<Lang> langs = new ArrayList<>();
        if(pHostContext.getHostConfiguration()!=null) {
            Lang tempLang = Lang.forCode(pHostContext.getHostConfiguration().getHostConfigurationDisplay().getLogLang());
            // A null Lang is skipped, so the list then holds only the two fallbacks.
            if (tempLang != null) {
                langs.add(tempLang);
            }
        }

        // These fallbacks come after the host language, so preferred() picks them only when
        // earlier entries are not usable.
        langs.add(Lang.forCode("En"));
        langs.add(Lang.forCode("Fr"));
        this.messages = pMessagesApi.preferred(langs);
    }

    @Override
    public String getMessage(String message) {
        return this.messages.at(message);
    }
}

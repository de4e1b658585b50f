package com.drarotro.easycapture.core.services.translation;

/**
 * The object with this interface help to get i18n messages like an info/a
 * logging message from Play
 * 
 */
public interface IMessagesI18n extends MessagesI18nID
{

	/**
	 * Messages that Play have in its default translation files. The message
	 * is obtained from Play without any argument
	 * 
	 * @param pMessageId
	 *            the ID of the Message to get see
	 *            {@link MessagesI18nID}
	 * @return inside the default translation file the message of the local
	 *         language linked to the Id as attribute or the ID alone
	 */
	public String getMessage(final String pMessageId);
}

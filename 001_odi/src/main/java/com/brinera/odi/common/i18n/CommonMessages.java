package com.brinera.odi.common.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The CommonMessages class looks up localized messages from the common message bundle.
 */
public class CommonMessages
{
    /**
     * Stays null when the bundle cannot be loaded, so the class still initializes and getMessage
     * returns a fixed text instead.
     */
    private static ResourceBundle messageBundle = null;

    // static initializer block to load the message bundle
    static
    {
        try
        {
            // The bundle is resolved once, with the default locale current at class load; a later
            // locale change does not reload it.
            messageBundle = ResourceBundle.getBundle("com.brinera.odi.common.i18n.Messages", Locale.getDefault());
        }
        catch (MissingResourceException mre)
        {
            // a missing bundle is reported by getMessage
        }
    }

    // private constructor prevents instantiation of this class
    private CommonMessages()
    {
    }

    /**
     * Gets the appropriate message for the specified messageKey.
     * 
     * @param messageKey
     *            an identifier for the message to retrieve.
     * @return a message that corresponds to the specified messageKey, or
     *         a statement declaring that the specified messageKey could not be
     *         found.
     */
    public static String getMessage(String messageKey)
    {
        if (messageBundle == null)
        {
            return "Message bundle not found.";
        }

        String messageText = null;

        try
        {
            messageText = messageBundle.getString(messageKey);
        }
        catch (MissingResourceException mre)
        {
            // caught for later checking of null messages
        }
        // An unknown key yields a placeholder naming it, never null, e.g. "No message could be
        // found for key [FOO]."
        return messageText == null ? "No message could be found for key [" + messageKey + "]." : messageText;
    }
    
}

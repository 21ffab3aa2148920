package com.brinera.odi.essbase.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static utility class for retrieving locale specific strings from
 * a backing resource bundle.
 * 
 */
public class Messages {

	/**
	 * message bundle used by methods in this class to get messages
	 */
	private static ResourceBundle messageBundle = null;

	/**
	 * Static initialisation method.  Linking the message string look up to its
	 * corresponding text string. 
	 */
	static {
		// A missing bundle is not fatal; getMessage then returns fixed English text.
		try {
			messageBundle =  ResourceBundle.getBundle(
			"com.brinera.odi.essbase.i18n.Messages",   Locale.getDefault());	
		}
		catch (MissingResourceException mre) {
		}
	}
	
	/**
	 * Private Contructor
	 *
	 */
	private Messages() {
	}

	/**
	 * Returns the string corresponding to the specified key within the resource bundle.
	 * @param key key of message in language-specific resource bundle
	 * @return message
	 */
   public static String getMessage( String key) {
		String message = null;

        // Never returns null. Callers pass the result to MessageFormat, so the fallback texts
        // become the pattern.
        if( messageBundle == null) {
            return "Message bundle not found.";
        }

        try {
			// A missing key throws MissingResourceException, which leaves message null. A null key
			// throws NullPointerException, which is not caught.
			message = messageBundle.getString( key);
		} catch (MissingResourceException mre) {
		}

        if( message == null) {
			return( "No message could be found for key ["+ key + "].");
		}

		return message;
   }
}

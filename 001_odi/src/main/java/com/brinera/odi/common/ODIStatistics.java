/*
 * Holds success and error row counts in public fields and formats them into the localized
 * STATISTICS_SUMMARY message as arguments {0} and {1}.
 */
package com.brinera.odi.common;

import com.brinera.odi.common.i18n.CommonMessages;

import java.text.MessageFormat;

public class ODIStatistics {

	public long successRows;
	public long errorRows;
	
	public String toString(){
		return MessageFormat.format(CommonMessages.getMessage("STATISTICS_SUMMARY"),
									String.valueOf(this.successRows),
									String.valueOf(this.errorRows)
				);
	}
}

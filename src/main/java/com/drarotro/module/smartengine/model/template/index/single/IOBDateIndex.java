package com.drarotro.module.smartengine.model.template.index.single;

import com.drarotro.module.smartengine.model.template.index.single.regex.IOBRegexDateManager;
import com.drarotro.module.smartengine.model.template.index.single.rules.expression.IOBRuleDateExpression;

/**
 * Single-Index Date Interface with all the generic functions.
 * A Date index is used in order to manage a value correctly formated (valid day in calendar), and to return a date
 * object to fill to the database properly.
 */
public interface IOBDateIndex extends IAOBSingleIndex<IOBRegexDateManager, IOBRuleDateExpression> {
    /**
     * Flag to define the format of the date, like the order between month and day.
     * @return True if the format should be Month - Day - Year, False if the format should be Day - Month - Year.
     */
    boolean getIsAmericanFormat();
}

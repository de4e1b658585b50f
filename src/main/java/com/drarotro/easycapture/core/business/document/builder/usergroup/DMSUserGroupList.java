/*
 * Holds a default access and a list of accesses; fillRawDMSAccess swaps a given access for the
 * first stored entry that matches it.
 */
package com.drarotro.easycapture.core.business.document.builder.usergroup;

import com.drarotro.easycapture.core.model.output.dms.usergroup.ARawDMSAccess;

import java.util.List;

public record DMSUserGroupList(ARawDMSAccess defaultDMSAccess, List<ARawDMSAccess> dmsAccesses) {

    public ARawDMSAccess fillRawDMSAccess(ARawDMSAccess pResult) {
        if (pResult != null && dmsAccesses != null) {
            // Returns the first entry for which pResult.isSame is true, or pResult itself when
            // none matches.
            return dmsAccesses.stream()
                    .filter(pResult::isSame)
                    .findFirst()
                    .orElse(pResult);
        }
        return pResult;
    }
}

package com.drarotro.easycapture.core.model.general;

/**
 * The parts of the application from which a document can be interpreted again.
 */
public enum APPLICATION_PART {
    /**
     * Each constant's name is what name() and valueOf() use; renaming one changes both.
     */
    Account_import, Videocodage, Add_document_type, Buyer_edition, Document_index_edition, Thirdpart_index_edition
}

package com.drarotro.easycapture.core.services.output;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.connectors.output.AOutputConnector;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.Map;

/**
 * Executes one kind of output connector on documents; T fixes the connector type an implementation
 * accepts, so a mismatched connector fails at compile time.
 */
public interface IOutput<T extends AOutputConnector> {

    /**
     * This method executes the connector upon a single {@link DocumentBean}.
     *
     * @param bean   The documentBean on which to execute the connector.
     * @param user   The user that is responsible for this operation.
     * @param connector The connectorBean that needs to be executed.
     * @return The resulting documentOutput.
     */
    DocumentOutput apply(DocumentBean bean, OBUser user, T connector);

    /**
     * This method executes the connector upon a list of {@link DocumentBean}s.
     *
     * @param beans   The beans on which to execute the connector.
     * @param user   The user that is responsible for this operation.
     * @param connector The connectorBean that needs to be executed.
     * @return The resulting documentOutput per documentBean.
     */
    Map<DocumentBean, DocumentOutput> apply(List<DocumentBean> beans, OBUser user, T connector);

}

/*
 * Routes a bundled output connector to the output service that matches its type string, then runs
 * that service on a list of documents. For each call, the matching factory builds a service bound
 * to the given host context, and that service's result map of documents to outputs is returned
 * unchanged. The three factories are injected once and shared across calls.
 */
package com.drarotro.easycapture.core.services.output;

import com.google.inject.Inject;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.connectors.output.WindowsFolderConnector;
import com.drarotro.easycapture.core.model.output.ABundledConnector;
import com.drarotro.easycapture.core.model.output.gateway.DataConnector;
import com.drarotro.easycapture.core.model.output.gateway.FileConnector;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.output.document.IOutputDataFactory;
import com.drarotro.easycapture.core.services.output.document.IOutputFileFactory;
import com.drarotro.easycapture.core.services.output.folder.IOutputFolderFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OutputBundledFactory {

    private IOutputFolderFactory folderFactory;
    private IOutputDataFactory dataFactory;
    private IOutputFileFactory fileFactory;


    @Inject
    public OutputBundledFactory( IOutputFolderFactory pFolderFactory, IOutputFileFactory pFileFactory, IOutputDataFactory pDataFactory) {
        folderFactory = pFolderFactory;
        dataFactory = pDataFactory;
        fileFactory = pFileFactory;
    }

    public Map<DocumentBean, DocumentOutput> apply(ABundledConnector pBundledConnector, HostContext pHostContext, List<DocumentBean> pBean, OBUser pUser) {
        // The case labels must match the type string exactly. The cast then assumes the connector
        // object really is that class; if the type string names a class the object is not, the
        // cast throws ClassCastException. A null type string makes the switch throw
        // NullPointerException.
        return switch (pBundledConnector.getType()) {
            case "WindowsFolderConnector" ->
                    folderFactory.create(pHostContext).apply(pBean, pUser, (WindowsFolderConnector) pBundledConnector);
            case "DataConnector" ->
                    dataFactory.create(pHostContext).apply(pBean, pUser, (DataConnector) pBundledConnector);
            case "FileConnector" ->
                    fileFactory.create(pHostContext).apply(pBean, pUser, (FileConnector) pBundledConnector);
            // Any other type string sends nothing and yields Collections.emptyMap(), which is
            // immutable, so callers cannot add entries to it.
            default -> Collections.emptyMap();
        };
    }
}

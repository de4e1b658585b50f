/*
 * Shared file-service logic that tracks the current remote directory as a breadcrumb list of
 * folder names instead of asking the server. changeDirectory here only edits that list; a subclass
 * makes the real move first and then calls up. createBreadcrumb walks a path one folder at a time:
 * it lists the current folder, creates the next folder if it is absent, and enters it.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.easycapture.core.model.ftp.FTPFolder;
import com.drarotro.easycapture.core.model.ftp.FTPItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AFTPService implements IFTPService {

    /**
     * Folder names from the root down to the current directory; a move from the root replaces the
     * whole list.
     */
    protected List<String> breadCrumb = new ArrayList<>();

    @Override
    public abstract List<FTPItem> listChildren() throws OBFTPException;

    @Override
    public List<FTPItem> listChildren(boolean sortElements) throws OBFTPException {

        final List<FTPItem> ftpItems = this.listChildren();
        if (sortElements)
            ftpItems.sort(Comparator.comparing(i -> (i instanceof FTPFolder ? "0" : "1") + i.getName().toLowerCase()));

        return ftpItems;
    }

    @Override
    public boolean changeDirectory(String path) throws OBFTPException {
        return this.changeDirectory(path, true);
    }

    @Override
    public boolean changeDirectory(String path, boolean fromRoot) throws OBFTPException {
        // A null or empty path counts as success and changes nothing.
        if (path == null || path.isEmpty())
            return true;

        if (fromRoot)
            this.breadCrumb = new ArrayList<>();

        this.breadCrumb.addAll(splitStringBreadCrumb(path));
        return true;
    }

    @Override
    public void createBreadcrumb(String breadcrumb, boolean fromRoot) throws OBFTPException {

        final List<String> breadcrumbSplit = splitStringBreadCrumb(breadcrumb);
        if (breadcrumbSplit.isEmpty())
            return;

        if (fromRoot)
            this.changeDirectory("/");

        for (final String dirName : breadcrumbSplit) {

            // If elems doesn't exist, create directory
            if (this.listChildren().stream().noneMatch(c -> c.getName() != null && (c.getName().equals(dirName))))
                this.createDirectory(dirName);

            // change into this directory; a failed creation shows here too, and stops the chain
            // before anything is made at the wrong level
            if (!this.changeDirectory(dirName, false))
                throw new OBFTPException("Can not change directory to : " + dirName);
        }
    }

    private static List<String> splitStringBreadCrumb(String breadcrumb) {

        if (breadcrumb == null || breadcrumb.isEmpty())
            return Collections.emptyList();

        // Split string to construct breadcrumb
        return Arrays.stream(breadcrumb.split("[/\\\\]")).filter(d -> !d.isEmpty()).collect(Collectors.toList());
    }

    protected List<String> getBreadcrumb() {
        return this.breadCrumb;
    }

    protected String getBreadcrumbToString() {
        return String.join("/", this.breadCrumb);
    }
}

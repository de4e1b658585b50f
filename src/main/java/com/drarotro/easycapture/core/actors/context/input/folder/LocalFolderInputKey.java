/*
 * Identifies a folder input by its LocalFolderInputWay. The key is the way's path, or null when
 * the way is null. Equality and hash code are delegated entirely to the way object, so two keys
 * match exactly when their ways are equal.
 */
package com.drarotro.easycapture.core.actors.context.input.folder;

import com.drarotro.easycapture.core.actors.context.input.IInputKey;
import com.drarotro.easycapture.core.input.LocalFolderInputWay;

import java.util.Objects;

public class LocalFolderInputKey implements IInputKey {
    private LocalFolderInputWay folderInputWay;

    public LocalFolderInputKey(LocalFolderInputWay pFolderInputWay) {
        this.folderInputWay = pFolderInputWay;
    }

    @Override
    public String getKey() {
        return (this.folderInputWay != null) ? this.folderInputWay.getPath() : null;
    }

    public LocalFolderInputWay getInputWay() {
        return this.folderInputWay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LocalFolderInputKey that = (LocalFolderInputKey) o;
        return Objects.equals(folderInputWay, that.folderInputWay);
    }

    @Override
    public int hashCode() {
        return Objects.hash(folderInputWay);
    }
}

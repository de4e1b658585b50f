/*
 * Mutable holder for the three values an error callback needs: document bean, target state and
 * file. It is the single argument type of the `moveToErrorAction` function in
 * `PreprocessOCRCommand`, and every field can be replaced through its setter after construction.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess.command;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;

import java.io.File;

public class WrapperErrorParamAction {
    private DocumentBean bean;
    private DocumentState state;
    private File file;

    public WrapperErrorParamAction(DocumentBean bean, DocumentState state, File file) {
        this.bean = bean;
        this.state = state;
        this.file = file;
    }

    public DocumentBean getBean() {
        return bean;
    }

    public void setBean(DocumentBean bean) {
        this.bean = bean;
    }

    public DocumentState getState() {
        return state;
    }

    public void setState(DocumentState state) {
        this.state = state;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}

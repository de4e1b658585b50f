/*
 * Holds the template's top-level list of indexes. The no-argument constructor starts it as an
 * empty mutable ArrayList, while the other constructor and the setter store the list they are
 * given as is.
 */
package com.drarotro.module.smartengine.model.template;

import com.drarotro.module.smartengine.model.template.index.IOBIndex;

import java.util.ArrayList;
import java.util.List;

public class OBTemplate implements IOBTemplate {

    private List<IOBIndex<?>> indexes;

    public OBTemplate(List<IOBIndex<?>> indexes) {
        this.indexes = indexes;
    }

    public OBTemplate() {
        this(new ArrayList<>());
    }

    @Override
    public List<IOBIndex<?>> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<IOBIndex<?>> indexes) {
        this.indexes = indexes;
    }
}

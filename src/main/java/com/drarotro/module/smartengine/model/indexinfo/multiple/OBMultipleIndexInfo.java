/*
 * Concrete multiple index entry that adds a list of child single entries to the shared fields; the
 * list reference passed in is the one stored and returned.
 */
package com.drarotro.module.smartengine.model.indexinfo.multiple;

import com.drarotro.module.smartengine.model.indexinfo.OBIndexInfo;
import com.drarotro.module.smartengine.model.indexinfo.single.IOBSingleIndexInfo;
import com.drarotro.module.smartengine.model.template.index.indextype.MultipleIndexType;

import java.util.List;

public class OBMultipleIndexInfo extends OBIndexInfo<MultipleIndexType> implements IOBMultipleIndexInfo {

	private List<IOBSingleIndexInfo> indexInfoList;

	public OBMultipleIndexInfo(String indexID, int idUnit, MultipleIndexType indexType,boolean locked, List<IOBSingleIndexInfo> indexInfoList) {
		super(indexID, idUnit, indexType,locked);
		this.indexInfoList = indexInfoList;
	}

	/**
	 * This public no-arg constructor leaves the list null, so callers of getIndexInfoList must
	 * expect null until a setter or Jackson fills it.
	 */
	public OBMultipleIndexInfo() {
		this(null, 0, null, false, null);
	}

	@Override
	public List<IOBSingleIndexInfo> getIndexInfoList() {
		return indexInfoList;
	}

	public void setIndexInfoList(List<IOBSingleIndexInfo> indexInfoList) {
		this.indexInfoList = indexInfoList;
	}
}

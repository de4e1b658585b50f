/*
 * Holds the four fields that single and multiple index entries share, with mutable getters and
 * setters; subclasses pass these fields up through the public constructor.
 */
package com.drarotro.module.smartengine.model.indexinfo;

import com.drarotro.module.smartengine.model.template.index.indextype.IndexType;

public abstract class OBIndexInfo<T extends IndexType> implements IOBIndexInfo<T> {
	public static final String TYPE = "IndexInfo";

	private String indexID;
	private int idUnit;
	private T indexType;
	private boolean locked;

	public OBIndexInfo(String indexID, int idUnit, T indexType, boolean locked) {
		this.indexID = indexID;
		this.idUnit = idUnit;
		this.indexType = indexType;
		this.locked = locked;
	}

	/**
	 * Chains to the full constructor with a null id, unit 0, a null type and unlocked; because it
	 * is private, subclasses cannot call it and must use the four-argument constructor.
	 */
	private OBIndexInfo(){
		this(null, 0, null, false);
	}

	@Override
	public String getIndexID() {
		return indexID;
	}

	public void setIndexID(String indexID) {
		this.indexID = indexID;
	}

	@Override
	public int getIdUnit() {
		return idUnit;
	}

	public void setIdUnit(int idUnit) {
		this.idUnit = idUnit;
	}

	@Override
	public T getIndexType() {
		return indexType;
	}

	public void setIndexType(T indexType) {
		this.indexType = indexType;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}

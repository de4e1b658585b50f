package com.drarotro.easycapture.core.business.flatDetections;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An amount index reduced to what the binding search needs: its id, its detection unit and its
 * value as a number.
 */
public class LightIndexInfo {

	private final String id;
	private final int idUnit;
	private final double value;

	public LightIndexInfo(String id, int idUnit, double value) {
		this.id = id;
		this.idUnit = idUnit;
		this.value = value;
	}

	/**
	 * Indexes whose value is missing or is not an amount are left out, keeping the list order.
	 */
	public static List<LightIndexInfo> fromIndexInfoList(List<DocumentIndexInfo> pIndexes) {
		List<LightIndexInfo> result = new ArrayList<>();
		// A null list gives an empty list rather than null.
		if (pIndexes == null) {
			return result;
		}
		for (DocumentIndexInfo index : pIndexes) {
			// Null entries and indexes without a value are skipped instead of failing.
			if (index == null || index.valueEmpty()) {
				continue;
			}
			// A null result means the text is not an amount, and that index is left out.
			Double amount = DataUtil.parseStringAmountToDouble(index.getValue().getText());
			if (amount != null) {
				result.add(new LightIndexInfo(index.getId(), index.getIdUnit(), amount));
			}
		}
		return result;
	}

	public String getId() {
		return id;
	}

	public int getIdUnit() {
		return idUnit;
	}

	public double getValue() {
		return value;
	}
}

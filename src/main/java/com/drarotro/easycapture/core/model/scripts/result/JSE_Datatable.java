/*
 * Script result shaped as a grid, where headers describe the columns and values holds one row per
 * list entry. The no-arg constructor sets an empty immutable log list and leaves headers and
 * values null. clone rebuilds every level: logs with an identity mapper, each header through its
 * own clone, and each row map through cloneMap with identity key and value mappers. A copy can
 * then take new rows or headers without touching the source's lists.
 */
package com.drarotro.easycapture.core.model.scripts.result;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key="type", value = JSE_Datatable.TYPE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type")
public class JSE_Datatable extends AJSE_Result
{
	public static final String TYPE = "JSE_Datatable";
	
	private List<JSE_Datatable_Header> headers;
	/**
	 * Each entry is one row as a String-to-String map, and nothing in this class checks its keys
	 * against headers.
	 */
	private List<Map<String,String>> values;

	public JSE_Datatable() {
		super(null, Collections.<String>emptyList(), TYPE);
	}
	
	public JSE_Datatable(String exception, List<String> logs, List<JSE_Datatable_Header> headers,
			List<Map<String,String>> values) {
		super(exception, logs, TYPE);
		this.headers = headers;
		this.values = values;
	}

	public List<JSE_Datatable_Header> getHeaders() {
		return headers;
	}

	public void setHeaders(List<JSE_Datatable_Header> headers) {
		this.headers = headers;
	}

	public List<Map<String,String>> getValues() {
		return values;
	}

	public void setValues(List<Map<String,String>> values) {
		this.values = values;
	}
	
	@Override
	public JSE_Datatable clone()
	{
		return new JSE_Datatable(getException(), 
				ListOperationUtils.cloneList(getLogs(), (l)-> l), 
				ListOperationUtils.cloneList(this.getHeaders(), (h) -> (h == null) ? null : h.clone()), 
				ListOperationUtils.cloneList(this.getValues(), (v) ->
					ListOperationUtils.cloneMap(v, (k)-> k, (vv)->vv)
				)
			);
	}
	
	
	
}

/*
 * Common base for FTP listing entries: a type name, an entry name, a date and the breadcrumb of
 * parent folder names. Jackson reads the type property to build an FTPFolder or an FTPDocument.
 * The two path helpers are derived values and are kept out of both JSON and BSON.
 */
package com.drarotro.easycapture.core.model.ftp;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = FTPFolder.class, name = FTPFolder.TYPE), @JsonSubTypes.Type(value = FTPDocument.class, name = FTPDocument.TYPE)})
public abstract class FTPItem {
	private String type;
	private String name;
	private Date date;
	private List<String> breadCrumb;

	public FTPItem(String type, String name, Date pDate, List<String> pBreadcrumb) {
		this.type = type;
		this.name = name;
		date = pDate;
		breadCrumb = pBreadcrumb;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public List<String> getBreadCrumb() {
		return breadCrumb;
	}

	// Joins the crumbs with a leading slash, so ["in","scans"] gives "/in/scans" and an empty list
	// gives ""; a null list throws.
	@JsonIgnore
	@BsonIgnore
	public String getBreadCrumbToString(){
		return (breadCrumb.isEmpty() ? "":"/") + String.join("/", breadCrumb);
	}

	// Adds the separator the joined path lacks, so breadcrumb ["in"] with name "a.pdf" gives
	// "/in/a.pdf", and an empty breadcrumb gives "/a.pdf".
	@JsonIgnore
	@BsonIgnore
	public String getNameWithBreadCrumb(){
		String breadCrumb = getBreadCrumbToString();
		if(!breadCrumb.endsWith("/"))
			breadCrumb+="/";
		return breadCrumb + getName();
	}

	public void setBreadCrumb(List<String> breadCrumb) {
		this.breadCrumb = breadCrumb;
	}
}

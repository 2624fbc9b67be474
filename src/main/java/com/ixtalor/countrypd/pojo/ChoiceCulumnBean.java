/*
 * Holder for a column's ID, name and image URL, filled either field by field through setters after
 * the no-argument constructor or all at once through the three-argument constructor.
 */
package com.ixtalor.countrypd.pojo;

/**
 * 精选轮播栏目JavaBean
 */
public class ChoiceCulumnBean {
	private String columnID;
	private String columnName;
	private String imgURL;

	public String getColumnID() {
		return columnID;
	}

	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public ChoiceCulumnBean(){

	}
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * Arguments map in order to ID, name and image URL.
	 */
	public ChoiceCulumnBean(String columeID,String columeName,String ImgURL){
		columnID = columeID;
		columnName = columeName;
		imgURL = ImgURL;
	}
}

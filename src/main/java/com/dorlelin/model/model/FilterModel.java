package com.dorlelin.model.model;

/**
 * One entry of a filter list: its id, its label and whether it is selected.
 */
public class FilterModel extends BaseModel {

	public int id;
	public String filter;
	public boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}

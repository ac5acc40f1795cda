package com.opentext.job.context;

import java.util.List;

/** Stand-in for the Media Management job engine's ListContextWrapper: a list held in a job context. */
public class ListContextWrapper<T> {
	private final List<T> listData;

	public ListContextWrapper(List<T> listData) {
		this.listData = listData;
	}

	public List<T> getListData() {
		return listData;
	}
}

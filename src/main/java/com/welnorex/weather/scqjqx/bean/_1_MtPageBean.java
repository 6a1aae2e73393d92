/*
 * Serializable paging state: first result, page number, page size, total pages and total rows, all
 * ints.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _1_MtPageBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public int firstResult;
	public int pageNum;
	public int pageSize;
	public int totalPage;
	public int totalRow;
}

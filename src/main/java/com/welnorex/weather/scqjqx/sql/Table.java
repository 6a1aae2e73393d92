/*
 * Holds a table's name with its column names and matching column types, as parallel arrays that
 * Sql reads positionally to build and map rows.
 */
package com.welnorex.weather.scqjqx.sql;

public class Table {
	
	private String name = null;
	private String[] filedArr = null;
	private String[] typeArr = null;
	public Table(String name, String[] filedArr, String[] typeArr) {
		this.name = name;
		this.filedArr = filedArr;
		this.typeArr = typeArr;
	}
	public String getName() {
		return name;
	}
	public String[] getFiledArr() {
		return filedArr;
	}
	public String[] getTypeArr() {
		return typeArr;
	}	
}

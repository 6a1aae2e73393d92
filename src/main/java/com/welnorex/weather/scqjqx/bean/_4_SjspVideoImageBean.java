/*
 * Serializable wrapper around one url string, empty by default.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _4_SjspVideoImageBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String url = "";
}

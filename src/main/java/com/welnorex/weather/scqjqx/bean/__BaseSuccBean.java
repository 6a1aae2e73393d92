/*
 * Serializable base class that gives its subclasses a success flag, which starts as false.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class __BaseSuccBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean success = false;
}

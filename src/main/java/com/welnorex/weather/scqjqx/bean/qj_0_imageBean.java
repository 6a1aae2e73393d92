/*
 * Serializable pair of url and title strings, both starting empty.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class qj_0_imageBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url = "";
	public String title = "";

}

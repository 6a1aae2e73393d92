/*
 * Success response carrying a list of _1_MtUploadReturnIdBean ids.
 */
package com.welnorex.weather.scqjqx.bean;

import java.util.List;

public class _1_MtUploadReturnBean extends __BaseSuccBean {

	private static final long serialVersionUID = 1L;

	public List<_1_MtUploadReturnIdBean> id;
}

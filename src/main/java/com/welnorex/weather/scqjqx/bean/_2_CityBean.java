/*
 * Serializable city record whose equals and hashCode both cover the code, the name and the numeric
 * value of the two coordinate strings.
 */
package com.welnorex.weather.scqjqx.bean;

import java.io.Serializable;

public class _2_CityBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String target_code;
	public String target_name;
	public String target_lat = "0";
	public String target_lng = "0";
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		// If either coordinate string is null or does not parse as a number, the hash falls back
		// to 0 instead of throwing.
		try {
			result = 1;
			result = prime * result + ((target_code == null) ? 0 : target_code.hashCode());
			long temp;
			// Coordinates are hashed by their numeric value, so "30.5" and "30.50" add the same
			// amount, which matches equals.
			temp = Double.doubleToLongBits(Double.parseDouble(target_lat));
			result = prime * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(Double.parseDouble(target_lng));
			result = prime * result + (int) (temp ^ (temp >>> 32));
			result = prime * result + ((target_name == null) ? 0 : target_name.hashCode());
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		_2_CityBean other = (_2_CityBean) obj;
		if (target_code == null) {
			if (other.target_code != null)
				return false;
		} else if (!target_code.equals(other.target_code))
			return false;
		// Coordinates are compared by parsed value. If either side fails to parse, including a
		// null string, the two objects are unequal.
		try {
			// doubleToLongBits treats NaN as equal to itself and 0.0 as different from -0.0, which
			// == does not.
			if (Double.doubleToLongBits(Double.parseDouble(target_lat)) != Double.doubleToLongBits(Double.parseDouble(other.target_lat)))
				return false;
			if (Double.doubleToLongBits(Double.parseDouble(target_lng)) != Double.doubleToLongBits(Double.parseDouble(other.target_lng)))
				return false;
			if (target_name == null) {
				if (other.target_name != null)
					return false;
			} else if (!target_name.equals(other.target_name))
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}

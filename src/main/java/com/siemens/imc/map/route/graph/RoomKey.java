package com.siemens.imc.map.route.graph;

/**
 * Wraps one string; equality and hash depend on that string alone.
 */
public class RoomKey {
	String value;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null value hashes to 31 (31·1 + 0), and two keys with null values are equal.
		result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof RoomKey)) {
			return false;
		}

		RoomKey other = (RoomKey) obj;
		if (this.value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!this.value.equals(other.value)) {
			return false;
		}

		return true;
	}
}

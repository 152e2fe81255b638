/*
 * Nested plain data holder: Technician's public fields are read and written directly.
 */
package com.vellaren.owners.datas;

public class Bean {

	public static class Technician {
		public int id;
		public String name;
		public String icon;
		public int good_comm;
	}
}

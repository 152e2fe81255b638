/*
 * Plain data holder for one car brand, whose fields are set and read directly.
 */
package com.vellaren.owners.datas;

public class CarBrandBean {
	public int id;
	public String code;
	public String name;
	public String img;
	public String desc;
	public int created_at;

}

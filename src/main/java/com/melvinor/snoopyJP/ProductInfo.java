/*
 * Holds one catalog product's SKU, title and management type. InventoryQueryListener reads the SKU
 * and the title.
 */
package com.melvinor.snoopyJP;

public class ProductInfo {
	public String sku;
	public String title;
	public ManagementType managementType;
	
	public ProductInfo(String sku, String title, ManagementType managementType) {
		this.sku = sku;
		this.title = title;
		this.managementType = managementType;
		
	}
}

/*
 * Two values for how a product is managed, as stored in ProductInfo.
 */
package com.melvinor.snoopyJP;

enum ManagementType {
	MANAGED, UNMANAGED;
}

/*
 * String codes used for orders: the no-invoice placeholder, the order source tag, and separate
 * order and payment status values, where "1" means paid in both.
 */
package com.alrodex;

public class OrderConstant {
	public static final String ORDER_NO_INV = "无";
	
	// 预定接口从网站下单
	public static final String ORDER_FROM = "website";
	
	public static final String ORDER_STATUS_CANCELED = "-1";	// 已取消
	public static final String ORDER_STATUS_WAIT = "0";			// 待付款
	public static final String ORDER_STATUS_PAID = "1";			// 完成支付
	
	public static final String PAY_STATUS_UNPAID = "0";			// 未支付
	public static final String PAY_STATUS_PAID = "1";			// 已支付
	public static final String PAY_STATUS_REFUND = "2";			// 已退款
}

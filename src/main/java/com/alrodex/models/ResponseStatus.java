/*
 * Groups response and payment result codes as String constants, so matching a received code
 * against them needs equals, since == compares references.
 */
package com.alrodex.models;

public class ResponseStatus {
	public static final String UNBINDING_USER_ERROR = "2";
	public static final String ERROR = "0";
	public static final String SUCCESS = "1";
    public static final String TOKEN_ERROR = "-1";
    public static final String PAY_SUCCESS = "9000"; // 订单支付成功
    public static final String PAY_CANCEL = "6001"; // 用户中途取消
}

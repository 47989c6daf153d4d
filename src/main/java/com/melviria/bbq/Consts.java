package com.melviria.bbq;

/**
 * The billing service's states and answers.
 */
public class Consts {
	public enum PurchaseState {
		PURCHASED, CANCELED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}

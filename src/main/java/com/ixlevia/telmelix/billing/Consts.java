/*
 * Holds billing constants: a sentinel id of -1, the three states a purchase can be in, and the
 * outcomes a billing request can report.
 */
package com.ixlevia.telmelix.billing;

public final class Consts {
  public static long invalidId = -1L;


  public static enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED;

    private PurchaseState() { }
  }


  public static enum ResponseCode {
    RESULT_OK, 
    RESULT_USER_CANCELED, 
    RESULT_SERVICE_UNAVAILABLE, 
    RESULT_BILLING_UNAVAILABLE, 
    RESULT_ITEM_UNAVAILABLE, 
    RESULT_DEVELOPER_ERROR, 
    RESULT_ERROR;

    private ResponseCode() { }
  }
}

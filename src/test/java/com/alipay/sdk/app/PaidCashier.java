package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

/** Test code only: makes the payment stand-in answer paid, then restores the unpaid answer. */
public final class PaidCashier implements AutoCloseable {
  private final PayTask.Cashier unpaid = PayTask.cashier;

  public PaidCashier() {
    PayTask.cashier = orderInfo -> {
      Map<String, String> result = new HashMap<>();
      result.put("resultStatus", "9000");
      result.put("memo", "");
      return result;
    };
  }

  @Override
  public void close() {
    PayTask.cashier = unpaid;
  }
}

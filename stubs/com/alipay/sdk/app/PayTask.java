// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask): a billing stand-in that always
// answers unpaid. There is no way to pay here; only code among the tests may replace the cashier.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
  /** Answers an order; package-private, so only code in this package (the tests') can replace it. */
  interface Cashier {
    Map<String, String> pay(String orderInfo);
  }

  static Cashier cashier = orderInfo -> {
    Map<String, String> result = new HashMap<>();
    result.put("resultStatus", "6001");
    result.put("memo", "payment is not available on this device");
    result.put("result", "");
    return result;
  };

  public PayTask(Activity activity) {
  }

  public Map<String, String> payV2(String orderInfo, boolean showLoading) {
    return cashier.pay(orderInfo);
  }
}

// Stand-in for the Tencent COS SDK: a transfer that starts once its listener is set.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.listener.CosXmlResultListener;

public abstract class COSXMLTask {
  private final Runnable start;
  CosXmlResultListener listener;

  COSXMLTask(java.util.function.Consumer<COSXMLTask> start) {
    this.start = () -> start.accept(this);
  }

  public void setCosXmlResultListener(CosXmlResultListener listener) {
    this.listener = listener;
    start.run();
  }
}

// Stand-in for the Tencent COS SDK: an upload transfer.
package com.tencent.cos.xml.transfer;

public class COSXMLUploadTask extends COSXMLTask {
  COSXMLUploadTask(java.util.function.Consumer<COSXMLTask> start) {
    super(start);
  }
}

// Stand-in for the Tencent COS SDK: a download transfer.
package com.tencent.cos.xml.transfer;

public class COSXMLDownloadTask extends COSXMLTask {
  COSXMLDownloadTask(java.util.function.Consumer<COSXMLTask> start) {
    super(start);
  }
}

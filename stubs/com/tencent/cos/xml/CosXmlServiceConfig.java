// Stand-in for the Tencent COS SDK: the service settings. The objects live in a folder on this
// machine: the system property ritter.cos.dir, by default ritter-cos under java.io.tmpdir.
package com.tencent.cos.xml;

import java.io.File;

public class CosXmlServiceConfig {
  final File root;

  private CosXmlServiceConfig(File root) {
    this.root = root;
  }

  public static class Builder {
    public Builder setRegion(String region) {
      return this;
    }

    public Builder isHttps(boolean isHttps) {
      return this;
    }

    public CosXmlServiceConfig builder() {
      return new CosXmlServiceConfig(new File(System.getProperty("ritter.cos.dir",
          new File(System.getProperty("java.io.tmpdir"), "ritter-cos").getPath())));
    }
  }
}

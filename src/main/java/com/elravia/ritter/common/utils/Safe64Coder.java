/*
 * Decodes text in which each character is written as a group of 6-bit digits. Groups are separated
 * by '-', and the whole text may be wrapped in double quotes.
 */
package com.elravia.ritter.common.utils;

public abstract class Safe64Coder {

  private static class Ritter64EncodeCharBuilder {

    private long charCode = 0;

    /**
     * A-Z map to 0-25, a-z to 26-51, 0-9 to 52-61, '.' to 62 and ',' to 63. Each new digit shifts
     * the earlier ones up 6 bits, so "BA" gives 1*64 + 0 = 64.
     */
    public void append(char c) {
      int r = -1;
      if (c >= 'A' && c <= 'Z') {
        r = c - 'A';
      } else if (c >= 'a' && c <= 'z') {
        r = c - 'a' + 26;
      } else if (c >= '0' && c <= '9') {
        r = c - '0' + 52;
      } else if (c == '.') {
        r = 62;
      } else if (c == ',') {
        r = 63;
      }
      charCode <<= 6;
      charCode |= r;
    }

    public char toChar() {
      // Only the low 16 bits of the accumulated code are kept.
      return (char) charCode;
    }

    public void clear() {
      charCode = 0;
    }

  }

  // Decodes '-'-separated groups of 6-bit digits, each group into one char
  public static String decode(String charsStr) {
    StringBuilder decodedStr = new StringBuilder();
    if (charsStr != null) {
      int charsStrLength = charsStr.length();
      // Non-null input must be non-empty; one leading and one trailing quote are stripped.
      int headTrimmed = charsStr.charAt(0) == '\"' ? 1 : 0;
      int tailTrimmed = charsStr.charAt(charsStrLength - 1) == '\"'
          ? charsStrLength - 1 : charsStrLength;
      charsStr = charsStr.substring(headTrimmed, tailTrimmed);
      int stringLength = charsStr.length();
      Ritter64EncodeCharBuilder ritter64EncodeCharBuilder =
          new Ritter64EncodeCharBuilder();
      for (int i = 0; i < stringLength; i++) {
        char c = charsStr.charAt(i);
        if (c != '-') {
          ritter64EncodeCharBuilder.append(c);
        }
        // The last group is flushed at the end of input without needing a trailing '-'; two dashes
        // in a row produce a char of code 0.
        if (c == '-' || i + 1 >= stringLength) {
          decodedStr.append(ritter64EncodeCharBuilder.toChar());
          ritter64EncodeCharBuilder.clear();
        }
      }
    }
    return decodedStr.toString();
  }

}

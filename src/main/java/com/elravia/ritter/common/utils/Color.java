/*
 * Holds one color in both RGB form (0-255 channels plus alpha) and HSL form (each component scaled
 * to 0..1), and keeps the two in step. Constructors and setters pass through digestRGB or
 * digestHSL, which store the given model and recompute the other. Strings in #RRGGBB or #AARRGGBB
 * hex, or in rgb(), rgba() or hsl() notation, are parsed. A string matching neither pattern leaves
 * every field at 0. Results can be read as a packed int, as hex text or as rgba() text.
 */
package com.elravia.ritter.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Color {

  private int r;
  private int g;
  private int b;
  private int alpha;

  private float h;
  private float s;
  private float l;

  public Color(Color copyColor) {
    digestRGB(copyColor.getR(),
        copyColor.getG(),
        copyColor.getB(),
        copyColor.getAlpha());
  }

  public Color(String colorInitStr) {
    // The optional first group is alpha; for example, "#FF8000" gives 255, 128, 0 with alpha 255.
    Matcher hexPatternExecutor = Pattern.compile("^#([0-9A-F]{1,2})?([0-9A-F]{2})([0-9A-F]{2})([0-9A-F]{2})$",
        Pattern.CASE_INSENSITIVE).matcher(colorInitStr);
    if (hexPatternExecutor.find()) {
      digestRGB(
          Integer.parseInt(hexPatternExecutor.group(2), 16),
          Integer.parseInt(hexPatternExecutor.group(3), 16),
          Integer.parseInt(hexPatternExecutor.group(4), 16),
          hexPatternExecutor.group(1) != null ? Integer.parseInt(hexPatternExecutor.group(1),
              16) : 255
      );
    } else {
      Matcher colorFunctionPatternExecutor = Pattern.compile("^\\s*(rgb|rgba|hsl)\\s*\\((.+)\\)$",
          Pattern.CASE_INSENSITIVE).matcher(colorInitStr);
      if (colorFunctionPatternExecutor.find()) {
        // Arguments are split on commas with any surrounding spaces.
        String[] numList = colorFunctionPatternExecutor.group(2).trim().split("\\s*,\\s*");
        String colorMode = colorFunctionPatternExecutor.group(1) != null ?
            colorFunctionPatternExecutor.group(1).toLowerCase() : null;
        if ("rgb".equals(colorMode)) {
          digestRGB(
              Integer.parseInt(numList[0]),
              Integer.parseInt(numList[1]),
              Integer.parseInt(numList[2]),
              255
          );
        }
        if ("rgba".equals(colorMode)) {
          digestRGB(
              Integer.parseInt(numList[0]),
              Integer.parseInt(numList[1]),
              Integer.parseInt(numList[2]),
              Math.round(255 * Float.parseFloat(numList[3]))
          );
        } else if ("hsl".equals(colorMode)) {
          // hsl values go to digestHSL unchanged, so they are read as 0..1 fractions and not as
          // degrees or percentages.
          digestHSL(
              Float.parseFloat(numList[0]),
              Float.parseFloat(numList[1]),
              Float.parseFloat(numList[2]),
              255
          );
        }
      }
    }
  }

  public Color(int r, int g, int b) {
    this(r, g, b, 255);
  }

  public Color(int r, int g, int b, int alpha) {
    digestRGB(r, g, b, alpha);
  }

  public Color(float h, float s, float l) {
    this(h, s, l, 255);
  }

  public Color(float h, float s, float l, int alpha) {
    digestHSL(h, s, l, alpha);
  }

  public int getColorIntValue() {
    // Packs the color as ARGB. For alpha of 128 or more the sum wraps past int range, so alpha 255
    // on black gives -16777216, the same bits as 0xFF000000.
    return alpha * 16777216 + r * 65536 + g * 256 + b;
  }

  public String getHexString() {
    // Alpha is dropped, and each channel is written in lowercase and padded to two digits, so r =
    // 10 becomes "0a".
    return "#" + paddZero(Integer.toString(r, 16), 2) +
        paddZero(Integer.toString(g, 16), 2) +
        paddZero(Integer.toString(b, 16), 2);
  }

  public String getRGBAString() {
    // Alpha is written as a fraction, so 255 becomes 1.0.
    return
        "rgba(" + r + "," + g + "," + b + "," + alpha / 255f + ")";
  }

  public int getR() {
    return r;
  }

  public int getG() {
    return g;
  }

  public int getB() {
    return b;
  }

  public int getAlpha() {
    return alpha;
  }

  public float getH() {
    return h;
  }

  public float getS() {
    return s;
  }

  public float getL() {
    return l;
  }

  public void setR(int r) {
    digestRGB(r, g, b, alpha);
  }

  public void setG(int g) {
    digestRGB(r, g, b, alpha);
  }

  public void setB(int b) {
    digestRGB(r, g, b, alpha);
  }

  public void setAlpha(int alpha) {
    digestRGB(r, g, b, alpha);
  }

  public void setH(float h) {
    digestHSL(h, s, l, alpha);
  }

  public void setS(float s) {
    digestHSL(h, s, l, alpha);
  }

  public void setL(float l) {
    digestHSL(h, s, l, alpha);
  }

  /**
   * Converts 0-255 RGB to HSL on a 0-255 scale, with hue in degrees, and then normalizes. For pure
   * red (255, 0, 0): l = 127.5, which is below 128, so s = 256*255/255 = 256, clamped to 255.
   * Because red is the max, h = db - dg = 240 - 240 = 0. The result is h 0, s 1, l 0.5.
   */
  private void digestRGB(int r, int g, int b, int alpha) {

    h = 0;
    s = 0;
    l = 0;

    float r2 = r, g2 = g, b2 = b;

    this.r = r;
    this.g = g;
    this.b = b;
    this.alpha = alpha;

    float min = Math.min(r2, Math.min(g2, b2));
    float max = Math.max(r2, Math.max(g2, b2));
    float delta = max - min;
    l = (max + min) / 2;

    // Greys have no hue or saturation.
    if (delta == 0) {
      h = 0;
      s = 0.0f;
    } else {
      s = l < 128 ? (256 * delta / (max + min)) : (256 * delta / (512 - max - min));

      float dr = (((max - r2) * 360f / 6) + (delta * 360f / 2)) / delta;
      float dg = (((max - g2) * 360f / 6) + (delta * 360f / 2)) / delta;
      float db = (((max - b2) * 360f / 6) + (delta * 360f / 2)) / delta;

      h = r2 == max ? (db - dg) : g2 == max ? ((360f / 3) + dr - db) : ((360f * 2 / 3) + dg - dr);
      h = h < 0 ? h + 360 : h;
      h = h >= 360 ? h - 360 : h;
      l = l >= 256 ? 255 : l;
      s = s >= 256 ? 255 : s;
    }
    h = h / 360;
    s = s / 255;
    l = l / 255;

  }

  /**
   * Computes RGB from 0..1 HSL with the usual p and q form, clamping each channel to 0..1 before
   * scaling to 0-255. For h 0, s 1, l 0.5: q = 1 and p = 0, so red comes out as 255 and green as
   * 0.
   */
  private void digestHSL(float h, float s, float l, int alpha) {
    this.h = h;
    this.s = s;
    this.l = l;
    this.alpha = alpha;

    float rf, gf, bf;
    if (s == 0) {
      rf = l;
      gf = l;
      bf = l;
    } else {
      float q = l < 0.5 ? (l * (1 + s)) : ((l + s) - (l * s));
      float p = (2 * l) - q;
      rf = hueToRGB(p, q, h + (1f / 3));
      gf = hueToRGB(p, q, h);
      bf = hueToRGB(p, q, h - (1f / 3));
    }
    this.r = Math.round(255 * Math.max(0, Math.min(rf, 1)));
    this.g = Math.round(255 * Math.max(0, Math.min(gf, 1)));
    this.b = Math.round(255 * Math.max(0, Math.min(bf, 1)));
  }

  /**
   * Left-pads with zeros up to length, treating null as empty; a longer string is returned
   * unchanged.
   */
  private static String paddZero(String str, int length) {
    str = str != null ? str : "";
    int missingDigits = length - str.length();
    while (missingDigits-- > 0) {
      str = "0" + str;
    }
    return str;
  }

  /**
   * Wraps t once into 0..1, then rises from p to q, holds at q, falls back, and ends at p across
   * the sixths of the hue circle.
   */
  private static float hueToRGB(float p, float q, float t) {
    if (t < 0) {
      t += 1;
    }
    if (t > 1) {
      t -= 1;
    }
    if (t < 1f / 6) {
      return p + ((q - p) * 6 * t);
    }
    if (t < 0.5) {
      return q;
    }
    if (t < 2f / 3) {
      return p + ((q - p) * (2f / 3 - t) * 6);
    }
    return p;
  }

}

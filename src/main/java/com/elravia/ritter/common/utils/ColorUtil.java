/*
 * Holds a color as integer red, green and blue values, built from three RGB or HSL numbers or
 * parsed from a string, and prints it as '#rrggbb'. The string constructor tries a '#RRGGBB' hex
 * prefix first, then a 'name(a, b, c)' form that goes to the RGB or HSL conversion by its
 * lower-cased name. Input matching neither leaves all three channels at 0.
 */
package com.elravia.ritter.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorUtil {
    private int r;
    private int g;
    private int b;

    public enum COLOR_TYPE {
        RGB,
        HSL
    }

    public ColorUtil(ColorUtil.COLOR_TYPE type, float one, float two, float three) {
        if (type == ColorUtil.COLOR_TYPE.RGB) {
            digestRGB(one, two, three);
        } else if (type == ColorUtil.COLOR_TYPE.HSL) {
            digestHSL(one, two, three);
        }
    }

    public ColorUtil(String colorStr) {
        // find with '^' matches only at the start and ignores trailing text, so '#FF8000AA' reads
        // as 255, 128, 0.
        Matcher hexMatcher = Pattern.compile("^#([0-9A-F]{2})([0-9A-F]{2})([0-9A-F]{2})", Pattern.CASE_INSENSITIVE).matcher(colorStr);
        if (hexMatcher.find()) {
            digestRGB(
                    Integer.parseInt(hexMatcher.group(1), 16),
                    Integer.parseInt(hexMatcher.group(2), 16),
                    Integer.parseInt(hexMatcher.group(3), 16)
            );
        } else {
            // Arguments match only unsigned whole numbers, so 'rgb(255, 128, 0)' parses, while
            // decimals or percent signs make the whole pattern fail.
            Matcher funcMatcher = Pattern.compile("^([A-z]+)\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(colorStr);
            if (funcMatcher.find()) {
                String func = funcMatcher.group(1);
                func = (func != null ? func.toLowerCase() : null);
                if ("rgb".equals(func)) {
                    digestRGB(
                            funcMatcher.group(2),
                            funcMatcher.group(3),
                            funcMatcher.group(4)
                    );
                } else if ("hsl".equals(func)) {
                    digestHSL(
                            funcMatcher.group(2),
                            funcMatcher.group(3),
                            funcMatcher.group(4)
                    );
                }
            }
        }
    }

    private void digestRGB(String one, String two, String three) {
        digestRGB(Integer.parseInt(one), Integer.parseInt(two), Integer.parseInt(three));
    }

    /**
     * Rounds each value to the nearest int, with no clamping to 0..255.
     */
    private void digestRGB(float one, float two, float three) {
        r = Math.round(one);
        g = Math.round(two);
        b = Math.round(three);
    }

    private void digestHSL(String one, String two, String three) {
        digestHSL(Float.parseFloat(one), Float.parseFloat(two), Float.parseFloat(three));
    }

    /**
     * Expects h, s and l as fractions from 0 to 1. Example hsl(0, 1, 0.5): q = 1 and p = 0, so red
     * takes q, green 0 and blue about 0, giving 255, 0, 0.
     */
    private void digestHSL(float h, float s, float l) {
        float r, g, b;

        if (s == 0) {
            r = g = b = l;
        } else {
            float q = (l < 0.5f) ? (l * (1 + s)) : (l + s - (l * s));
            float p = 2 * l - q;
            r = ColorUtil.hueToRGB(p, q, h + 1f / 3);
            g = ColorUtil.hueToRGB(p, q, h);
            b = ColorUtil.hueToRGB(p, q, h - 1f / 3);
        }

        r = Math.max(0, Math.min(r, 1));
        g = Math.max(0, Math.min(g, 1));
        b = Math.max(0, Math.min(b, 1));

        this.r = Math.round(r * 255);
        this.g = Math.round(g * 255);
        this.b = Math.round(b * 255);
    }

    private static String paddZero(String str, int len) {
        String result = str == null
                ? ""
                : str;
        int num = len - result.length();
        while (num > 0) {
            result = "0" + result;
            --num;
        }
        return result;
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

    /**
     * Integer.toString with radix 16 gives lowercase digits and paddZero left-pads each to two
     * characters, so 10 becomes '0a'.
     */
    public String toHexString() {
        return "#"
                + ColorUtil.paddZero(Integer.toString(r, 16), 2)
                + ColorUtil.paddZero(Integer.toString(g, 16), 2)
                + ColorUtil.paddZero(Integer.toString(b, 16), 2);
    }

    /**
     * Maps one hue offset to a channel: wrapped once into 0..1, it ramps from p up to q below 1/6,
     * stays at q until 1/2, ramps back to p by 2/3 and stays at p after that.
     */
    private static float hueToRGB(float p, float q, float h) {
        if (h < 0) h += 1;
        if (h > 1) h -= 1;

        if (h < 1f / 6) return p + (q - p) * 6 * h;
        if (h < 0.5f) return q;
        if (h < 2f / 3) return p + (q - p) * (2f / 3 - h) * 6;

        return p;
    }
}

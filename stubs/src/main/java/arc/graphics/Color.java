// Stand-in for Anuke's Arc UI framework (not served by Maven Central): RGBA color with float channels, written from how ArcTools calls it.
package arc.graphics;

import arc.math.Mathf;

public class Color {
    public static final Color
        white = new Color(1f, 1f, 1f, 1f),
        lightGray = valueOf("bfbfbf"),
        gray = valueOf("7f7f7f"),
        darkGray = valueOf("3f3f3f"),
        clear = new Color(0f, 0f, 0f, 0f),
        red = new Color(1f, 0f, 0f, 1f),
        green = new Color(0f, 1f, 0f, 1f),
        yellow = new Color(1f, 1f, 0f, 1f),
        orange = valueOf("ffa500"),
        scarlet = valueOf("ff341c"),
        royal = valueOf("4169e1"),
        sky = valueOf("87ceeb"),
        violet = valueOf("ee82ee");

    public float r, g, b, a;

    public Color() {
    }

    public Color(float r, float g, float b, float a) {
        set(r, g, b, a);
    }

    public Color(Color color) {
        set(color);
    }

    public Color(int rgba8888) {
        set(rgba8888);
    }

    /** Parses "rrggbb" or "rrggbbaa", with or without a leading '#'. */
    public static Color valueOf(String hex) {
        int offset = hex.charAt(0) == '#' ? 1 : 0;
        int r = Integer.parseInt(hex.substring(offset, offset + 2), 16);
        int g = Integer.parseInt(hex.substring(offset + 2, offset + 4), 16);
        int b = Integer.parseInt(hex.substring(offset + 4, offset + 6), 16);
        int a = hex.length() - offset >= 8 ? Integer.parseInt(hex.substring(offset + 6, offset + 8), 16) : 255;
        return new Color(r / 255f, g / 255f, b / 255f, a / 255f);
    }

    /** Converts a packed float color (alpha in the highest byte, 7 bits of it kept) back to its ABGR int. */
    public static int floatToIntColor(float value) {
        int bits = Float.floatToRawIntBits(value);
        int alpha = Math.round((bits >>> 24) * 255f / 254f);
        return (bits & 0x00ffffff) | alpha << 24;
    }

    /** Packs an ABGR int into a float; the lowest alpha bit is dropped so the float is never NaN. */
    public static float intToFloatColor(int value) {
        return Float.intBitsToFloat(value & 0xfeffffff);
    }

    public Color set(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return clamp();
    }

    public Color set(Color color) {
        return set(color.r, color.g, color.b, color.a);
    }

    public Color set(int rgba8888) {
        return set((rgba8888 >>> 24) / 255f, (rgba8888 >>> 16 & 0xff) / 255f, (rgba8888 >>> 8 & 0xff) / 255f, (rgba8888 & 0xff) / 255f);
    }

    public Color a(float alpha) {
        a = Mathf.clamp(alpha);
        return this;
    }

    public Color cpy() {
        return new Color(this);
    }

    public Color inv() {
        return set(1f - r, 1f - g, 1f - b, a);
    }

    public Color lerp(Color target, float t) {
        return set(r + (target.r - r) * t, g + (target.g - g) * t, b + (target.b - b) * t, a + (target.a - a) * t);
    }

    /** Packed RGBA8888, red in the highest byte. */
    public int rgba() {
        return Math.round(r * 255) << 24 | Math.round(g * 255) << 16 | Math.round(b * 255) << 8 | Math.round(a * 255);
    }

    /** Packed ABGR float, as the drawing calls take it. */
    public float toFloatBits() {
        return intToFloatColor(Math.round(a * 255) << 24 | Math.round(b * 255) << 16 | Math.round(g * 255) << 8 | Math.round(r * 255));
    }

    /** Sets r, g, b from hue in degrees [0, 360), saturation and value in [0, 1]; alpha is kept. */
    public Color fromHsv(float h, float s, float v) {
        float hue = ((h % 360f) + 360f) % 360f / 60f;
        int sector = (int)hue;
        float f = hue - sector;
        float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        switch (sector) {
            case 0 -> set(v, t, p, a);
            case 1 -> set(q, v, p, a);
            case 2 -> set(p, v, t, a);
            case 3 -> set(p, q, v, a);
            case 4 -> set(t, p, v, a);
            default -> set(v, p, q, a);
        }
        return this;
    }

    /** Writes hue (degrees), saturation and value into hsv and returns it. */
    public float[] toHsv(float[] hsv) {
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float range = max - min;
        float hue;
        if (range == 0) hue = 0;
        else if (max == r) hue = (60 * (g - b) / range + 360) % 360;
        else if (max == g) hue = 60 * (b - r) / range + 120;
        else hue = 60 * (r - g) / range + 240;
        hsv[0] = hue;
        hsv[1] = max > 0 ? range / max : 0;
        hsv[2] = max;
        return hsv;
    }

    private Color clamp() {
        r = Mathf.clamp(r);
        g = Mathf.clamp(g);
        b = Mathf.clamp(b);
        a = Mathf.clamp(a);
        return this;
    }

    /** Hex form "rrggbbaa". */
    @Override
    public String toString() {
        return String.format("%08x", rgba());
    }
}

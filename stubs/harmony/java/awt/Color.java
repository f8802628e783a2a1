/*
 * Stand-in for droidText's harmony.java.awt.Color: iText on the JVM takes java.awt.Color, so
 * this is one, with the constants the PDF writer uses.
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

    public static final Color BLACK = new Color(0, 0, 0);

    public static final Color RED = new Color(255, 0, 0);

    public static final Color WHITE = new Color(255, 255, 255);

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}

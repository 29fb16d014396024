// Stand-in for droidText's colour class (droidText is not served): iText 2.1.7, which is, takes
// java.awt.Color, so this one is that class under droidText's name.
package harmony.java.awt;

public class Color extends java.awt.Color {
    public static final Color RED = new Color(255, 0, 0);

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}

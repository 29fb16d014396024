// Stand-in for the chart library (not served by any registry): a plain renderer with the members the app calls.
package com.github.mikephil.charting.highlight;

/** A touched point; the stand-in has no touch handling. */
public class Highlight {
}

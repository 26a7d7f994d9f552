// Stand-in for MPAndroidChart (com.github.mikephil.charting): a highlighted value; the app only
// receives it in listener and marker callbacks.
package com.github.mikephil.charting.highlight;

public class Highlight {
}

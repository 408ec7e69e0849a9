// Stand-in for MPAndroidChart (PhilJay, v3.1.0): not the real library, which no registry here serves.
// The chart stand-in does not draw a description (the app only switches it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

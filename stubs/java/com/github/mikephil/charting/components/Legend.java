// Stand-in for MPAndroidChart (PhilJay, v3.1.0): not the real library, which no registry here serves.
package com.github.mikephil.charting.components;

/** The pie chart draws one colour square and label per slice below the pie while enabled. */
public class Legend extends ComponentBase {
}

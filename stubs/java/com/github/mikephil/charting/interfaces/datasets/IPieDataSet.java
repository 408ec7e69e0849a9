// Stand-in for MPAndroidChart (PhilJay, v3.1.0): not the real library, which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

public interface IPieDataSet extends IDataSet {
}

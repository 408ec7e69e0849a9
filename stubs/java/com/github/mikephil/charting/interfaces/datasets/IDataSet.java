// Stand-in for MPAndroidChart (PhilJay, v3.1.0): not the real library, which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet {

    void setValueTextSize(float size);

    void setValueFormatter(ValueFormatter formatter);

    void setDrawValues(boolean enabled);
}

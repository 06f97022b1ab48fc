// Stand-in for MPAndroidChart's Legend (2.x API), which no registry here serves.
package com.github.mikephil.charting.components;

/**
 * The chart legend. Only its enabled state is kept; this stand-in draws no legend.
 */
public class Legend extends ComponentBase {
}

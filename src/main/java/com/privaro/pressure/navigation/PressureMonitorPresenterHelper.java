/*
 * Declares an empty public class with no fields, constructors beyond the default, or methods.
 */
package com.privaro.pressure.navigation;

public class PressureMonitorPresenterHelper {

}

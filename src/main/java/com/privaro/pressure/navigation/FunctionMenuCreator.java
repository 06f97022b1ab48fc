package com.privaro.pressure.navigation;

/**
 * Single-method contract; implementers build their function menu when called.
 */
public interface FunctionMenuCreator {
    /**
     * Create the Menu
     */
    void createFunctionMenu();
}

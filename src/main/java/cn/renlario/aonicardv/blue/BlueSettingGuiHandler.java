/*
 * Declares an empty class with no fields, methods or state.
 */
package cn.renlario.aonicardv.blue;

public class BlueSettingGuiHandler {
}

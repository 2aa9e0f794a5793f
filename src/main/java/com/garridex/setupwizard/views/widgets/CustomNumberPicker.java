/*
 * Declares a class with no fields or methods, so it has no behavior.
 */
package com.garridex.setupwizard.views.widgets;

public class CustomNumberPicker {
}

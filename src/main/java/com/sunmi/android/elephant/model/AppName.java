/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.sunmi.android.elephant.model;

public class AppName {
}

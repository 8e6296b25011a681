/*
 * An empty public class with no fields or methods.
 */
package com.ralralix.origin.activity.base_activity;

public class AdapterWindowsStyle {

}

/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.telnovel.palmplay.main.adapter;

public class SDKAdListener {
}

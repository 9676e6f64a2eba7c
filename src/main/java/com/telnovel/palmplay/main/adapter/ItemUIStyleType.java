/*
 * Declares four constant item UI styles that carry no fields or behaviour.
 */
package com.telnovel.palmplay.main.adapter;

public enum ItemUIStyleType {

    Normal, Up, Down, NoDivider

}

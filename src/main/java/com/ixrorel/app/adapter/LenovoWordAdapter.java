/*
 * Declares an adapter class with no fields or methods.
 */
package com.ixrorel.app.adapter;

public class LenovoWordAdapter {

}

/*
 * Declares a public controller class that has no fields or methods.
 */
package com.ixrorel.app.controller;

public class NetworkInaccessibilityController {
}

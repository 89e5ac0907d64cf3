/*
 * An empty class with no fields or methods.
 */
package com.DalbeVel.BraveJohn.push;

public class CommonUtilities {
}

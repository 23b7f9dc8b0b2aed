/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.telratro.constants;

public class WClasses {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.telratro.utils;

public class WAnimator {
}

/*
 * Declares no members, so a class implementing it gains nothing from it.
 */
package com.fenlaro.puzzle;

public interface DraraNorConstants {
}

/*
 * Stand-in for the ratiolayout library (not served here): which side of a RatioFrameLayout is fixed.
 */
package com.ritesh.ratiolayout.models.enums;

public enum FixedAttribute {
    WIDTH
}

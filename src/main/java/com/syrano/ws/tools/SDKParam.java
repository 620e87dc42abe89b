package com.syrano.ws.tools;

public class SDKParam {
    /** Unit of an action icon's default size (12 units). */
    public static final int IMAGE_RATIO = 2;
}

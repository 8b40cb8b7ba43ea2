package com.millennialmedia;

/**
 * Stand-in for the Millennial Media SDK's MMException (an ad service, not rebuilt here).
 */
public class MMException extends Exception {
}

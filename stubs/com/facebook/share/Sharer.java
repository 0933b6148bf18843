package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer result type.
 */
public interface Sharer {
    class Result {
    }
}

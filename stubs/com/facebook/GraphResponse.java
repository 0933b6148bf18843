package com.facebook;

/**
 * Stand-in for a Graph API response; the app reads the answer's JSON object instead.
 */
public class GraphResponse {
}

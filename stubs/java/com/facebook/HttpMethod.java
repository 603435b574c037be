/*
 * Stand-in for the Facebook SDK's HttpMethod: written from the app's calls.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}

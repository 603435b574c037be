/*
 * Stand-in for the Facebook SDK's LoginResult: a finished login (the token is then current).
 */
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}

package com.misarel.gsp.android;

import com.misarel.gsp.android.exception.GspException;

import java.util.Map;

/**
 * A module of the GSP environment.
 */
public interface GspModule {
    Map moduleInfo() throws GspException;
}

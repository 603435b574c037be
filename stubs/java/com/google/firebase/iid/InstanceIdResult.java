/*
 * Stand-in for Firebase Instance ID's result (firebase-iid, not served by Maven Central): the
 * token that FirebaseInstanceId issued.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

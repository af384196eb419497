/*
 * Defines what a 3DS challenge implementation offers: building authentication request parameters,
 * running a challenge on an activity that reports through a callback, setting a timeout, and
 * ending or releasing the transaction.
 */
package cz.zendavan.sdk.threeds;

import android.app.Activity;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Strategy for presenting and running a 3DS challenge.
 */
public interface ChallengeHandler {
    void endTransaction();
    void release();
    void startChallenge(Activity activity, JSONObject acsChallengeParams, Function1 callback);
    AuthRequestParams createAuthRequestParameters(String directoryServerId, String messageVersion);
    void setTimeout(Integer timeoutMinutes);
}

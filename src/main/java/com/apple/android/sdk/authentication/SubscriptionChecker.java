/*
 * Asks an account endpoint whether a subscription is active and returns Boolean.TRUE or FALSE. The
 * connection comes from AuthenticationManagerImpl.openAccountConnection using the stored url and
 * token. A 2xx body goes to SubscriptionStatusParser, and its active flag decides the result. The
 * check runs as a coroutine body through invoke, which builds a fresh copy via create, or directly
 * on the calling thread via checkSubscription. Checked exceptions leave through rethrow unchanged,
 * so callers see IOException or Exception even though invokeSuspend declares neither.
 */
package com.apple.android.sdk.authentication;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

public final class SubscriptionChecker extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AuthenticationManagerImpl client;
    public final String token;
    public final String url;

    public SubscriptionChecker(AuthenticationManagerImpl authenticationManagerImpl, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.client = authenticationManagerImpl;
        this.url = str;
        this.token = str2;
    }

    /**
     * Copies the client, url and token into a new instance bound to the given continuation; the
     * coroutine machinery calls this before running the body.
     */
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new SubscriptionChecker(this.client, this.url, this.token, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each call runs a freshly created copy, so the same instance can be invoked repeatedly.
        return ((SubscriptionChecker) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    // Runs the check on the calling thread: true when the account's subscription is active.
    public Boolean checkSubscription() {
        return (Boolean) invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            // The argument is Unit on every shown path, so this passes; a failure result would be
            // thrown here.
            ResultKt.throwOnFailure(obj);
            InputStream inputStream = null;
            HttpsURLConnection httpsURLConnection = null;
            int responseCode;
            try {
                httpsURLConnection = AuthenticationManagerImpl.openAccountConnection(this.client, this.url, this.token);
                responseCode = httpsURLConnection.getResponseCode();
            } catch (IOException e) {
                AuthenticationManagerImpl.disconnectQuietly(this.client, httpsURLConnection);
                throw new IOException(e);
            } catch (Exception e2) {
                Log.d(AuthenticationManagerImpl.getTag(this.client), "exception here is " + e2.getMessage());
                throw new Exception(e2);
            }
            // Only codes 200 to 299 go on. For example, a 401 disconnects and throws an
            // IOException with no message.
            if (responseCode < 200 || responseCode > 299) {
                AuthenticationManagerImpl.disconnectQuietly(this.client, httpsURLConnection);
                throw new IOException();
            }
            try {
                inputStream = httpsURLConnection.getInputStream();
                if (!SubscriptionStatusParser.parseSubscriptionStatus(inputStream).active) {
                    AuthenticationManagerImpl.disconnectQuietly(this.client, httpsURLConnection);
                    return Boolean.FALSE;
                }
            } catch (IOException e3) {
                AuthenticationManagerImpl.disconnectQuietly(this.client, httpsURLConnection);
                throw new IOException(e3);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                AuthenticationManagerImpl.disconnectQuietly(this.client, httpsURLConnection);
            }
            return Boolean.TRUE;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // Erasure makes this cast unchecked, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) th;
    }
}

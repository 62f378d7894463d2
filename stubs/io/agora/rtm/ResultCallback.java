/* Stand-in for Agora RTM's ResultCallback (not served here): the outcome of an RTM call, off the main thread. */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}

// Stand-in for the Facebook SDK's GraphRequestBatch: runs its request stand-ins off the main thread, answers on it.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestBatch {
    private final GraphRequest[] requests;
    private int timeout;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = requests;
    }

    public void setTimeout(int timeoutInMilliseconds) {
        timeout = timeoutInMilliseconds;
    }

    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requests go one by one as separate GETs, where the SDK sends a batch as a single
                // call.
                for (final GraphRequest request : requests) {
                    final GraphResponse response = request.execute(timeout);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onCompleted(response);
                        }
                    });
                }
            }
        }).start();
    }
}

/* Stand-in of the platform, written from its callers here: the one process-wide request context holding the current user and the id of the request under way. */
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private volatile long currUserId;
    private volatile String requestId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getRequestId() {
        return requestId;
    }

    /** A new request (each import is one): a fresh id. */
    public void newRequest() {
        requestId = UUID.randomUUID().toString();
    }
}

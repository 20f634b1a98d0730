// Stand-in: the renamed Universal Image Loader failure reason, wrapping its FailReason.
package com.support.imageloader.core.assist;

public class FailReason {
    private final com.nostra13.universalimageloader.core.assist.FailReason reason;

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        this.reason = reason;
    }
}

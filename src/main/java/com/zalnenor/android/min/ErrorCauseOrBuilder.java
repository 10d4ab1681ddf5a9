package com.zalnenor.android.min;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read side shared by the ErrorCause message and its builder.
 */
public interface ErrorCauseOrBuilder extends MessageLiteOrBuilder {
}

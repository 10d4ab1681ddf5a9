package com.zalnenor.android.min;

import com.google.protobuf.Internal;

/**
 * Platform field of the web config request; numbers the request does not know read as UNRECOGNIZED.
 */
public enum DevicePlatform implements Internal.EnumLite {
  DEVICE_PLATFORM_UNSPECIFIED(0),
  UNRECOGNIZED(-1);

  private final int value;

  DevicePlatform(int value) {
    this.value = value;
  }

  @Override
  public final int getNumber() {
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
    }
    return value;
  }

  public static DevicePlatform forNumber(int value) {
    return value == 0 ? DEVICE_PLATFORM_UNSPECIFIED : null;
  }
}

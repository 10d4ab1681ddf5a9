/*
 * Assembles a Sessions$CreateNativeSessionRequest from app and session data, user values, the
 * current config ID and the publisher ID. Each get() builds a new request, so values that change
 * between calls, such as the config, are read again. Optional values are left out of the request
 * rather than sent as zero, unknown or null.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Sessions$CreateNativeSessionRequest;

public final class CreateNativeSessionRequestProvider implements Provider2<Sessions$CreateNativeSessionRequest> {

  public final SessionInfo sessionInfoProvider;
  public final Provider2<ConfigResponse> configProvider;
  public final SdkConfig sdkConfigProvider;
  public final DeviceInfo deviceInfoProvider;

  public CreateNativeSessionRequestProvider(
      PreviousIdStore configProvider,
      SessionInfo sessionInfoProvider,
      SdkConfig sdkConfigProvider,
      DeviceInfo deviceInfoProvider
  ) {
    // Each dependency passes Preconditions2.checkNotNull, so buildRequest dereferences all four
    // without null checks.
    this.sessionInfoProvider = Preconditions2.checkNotNull(sessionInfoProvider);
    this.configProvider = Preconditions2.checkNotNull(configProvider);
    this.sdkConfigProvider = Preconditions2.checkNotNull(sdkConfigProvider);
    this.deviceInfoProvider = Preconditions2.checkNotNull(deviceInfoProvider);
  }

  @Override
  public Sessions$CreateNativeSessionRequest get() {
    return buildRequest();
  }

  public Sessions$CreateNativeSessionRequest buildRequest() {
    final Sessions$CreateNativeSessionRequest.Builder builder = Sessions$CreateNativeSessionRequest.newBuilder();

    // String fields go through applyIfNotNull with the setter as a method reference instead of
    // calling the setter directly.
    Preconditions2.applyIfNotNull(builder::setAppId, sessionInfoProvider.getAppId());
    Preconditions2.applyIfNotNull(builder::setAppName, sessionInfoProvider.getAppName());
    Preconditions2.applyIfNotNull(builder::setAppVersion, sessionInfoProvider.getAppVersion());

    final int sessionCount = sessionInfoProvider.getSessionCount();
    // Zero or negative counts are left out; a count of 3 is sent as the string "3".
    if (sessionCount > 0) {
      builder.setSessionCount(String.valueOf(sessionCount));
    }

    final int age = deviceInfoProvider.getUserAge();
    // An age of 0 or below is treated as unset and left out.
    if (age > 0) {
      builder.setUserAge(age);
    }

    final UserGender gender = deviceInfoProvider.getUserGender();
    // UserGenderUnknown is left out rather than sent.
    if (gender != UserGender.UserGenderUnknown) {
      builder.setUserGender(gender);
    }

    Preconditions2.applyIfNotNull(builder::setUserId, deviceInfoProvider.getId());

    Preconditions2.applyIfNotNull(builder::setLanguage, sessionInfoProvider.getLanguage());

    builder.markTestAudience();

    Preconditions2.applyIfNotNull(builder::setConnectionType, sessionInfoProvider.getConnectionType());

    Preconditions2.applyIfNotNull(builder::setDeviceModel, sessionInfoProvider.getDeviceModel());
    Preconditions2.applyIfNotNull(builder::setDeviceManufacturer, sessionInfoProvider.getDeviceManufacturer());

    Preconditions2.applyIfNotNull(builder::setOsVersion, sessionInfoProvider.getOsVersion());
    Preconditions2.applyIfNotNull(builder::setSdkVersion, sessionInfoProvider.getSdkVersion());
    Preconditions2.applyIfNotNull(builder::setCarrier, sessionInfoProvider.getCarrier());
    Preconditions2.applyIfNotNull(builder::setTimezone, sessionInfoProvider.getTimezone());

    // configProvider.get() runs on every build, so the config ID reflects the provider's current
    // value.
    Preconditions2.applyIfNotNull(builder::setConfigId, configProvider.get().id);

    Preconditions2.applyIfNotNull(builder::setPublisherId, sdkConfigProvider.publisher.getPublisherId());

    Preconditions2.applyIfNotNull(builder::setAdvertisingId, sessionInfoProvider.getAdvertisingId());
    Preconditions2.applyIfNotNull(builder::setPackageName, sessionInfoProvider.getPackageName());
    Preconditions2.applyIfNotNull(builder::setInstallerPackage, sessionInfoProvider.getInstallerPackage());

    // Screen size and the limit ad tracking flag are always set, with no check for an unset value.
    builder.setScreenWidth(sessionInfoProvider.getScreenWidth());
    builder.setScreenHeight(sessionInfoProvider.getScreenHeight());

    // All three platform types are added on every request, in this order.
    builder.addPlatform(PlatformType.ANDROID);
    builder.addPlatform(PlatformType.MOBILE);
    builder.addPlatform(PlatformType.APP);

    builder.setLimitAdTracking(sessionInfoProvider.isLimitAdTracking());

    builder.addVideoSupport();
    builder.addImageSupport();
    builder.addHtmlSupport();
    builder.addVastSupport();
    builder.addOmidSupport();

    return builder.build();
  }

}

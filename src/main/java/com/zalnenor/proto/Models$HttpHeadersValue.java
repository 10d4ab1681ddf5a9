package com.zalnenor.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;

public  final class Models$HttpHeadersValue extends
    GeneratedMessageLite<
        Models$HttpHeadersValue, Models$HttpHeadersValue.HttpHeadersValueBuilder> implements MessageLiteOrBuilder {
  private Models$HttpHeadersValue() {
    values_ = emptyProtobufList();
  }
  public static final int VALUES_FIELD_NUMBER = 1;
  private Internal.ProtobufList<String> values_;
  /**
   * <code>repeated string values = 1;</code>
   * @return A list containing the values.
   */
  public java.util.List<String>
      getValuesList() {
    return values_;
  }
  /**
   * <code>repeated string values = 1;</code>
   * @return The count of values.
   */
  public int getValuesCount() {
    return values_.size();
  }
  /**
   * <code>repeated string values = 1;</code>
   * @param index The index of the element to return.
   * @return The values at the given index.
   */
  public String getValues(int index) {
    return values_.get(index);
  }
  /**
   * <code>repeated string values = 1;</code>
   * @param index The index of the value to return.
   * @return The bytes of the values at the given index.
   */
  public com.google.protobuf.ByteString
      getValuesBytes(int index) {
    return com.google.protobuf.ByteString.copyFromUtf8(
        values_.get(index));
  }
  private void ensureValuesIsMutable() {
    Internal.ProtobufList<String> tmp = values_;
    if (!tmp.isModifiable()) {
      values_ =
          GeneratedMessageLite.mutableCopy(tmp);
    }
   }
  /**
   * <code>repeated string values = 1;</code>
   * @param index The index to set the value at.
   * @param value The values to set.
   */
  private void setValues(
      int index, String value) {
    value.getClass();
  ensureValuesIsMutable();
    values_.set(index, value);
  }
  /**
   * <code>repeated string values = 1;</code>
   * @param value The values to add.
   */
  private void addValues(
      String value) {
    value.getClass();
  ensureValuesIsMutable();
    values_.add(value);
  }
  /**
   * <code>repeated string values = 1;</code>
   * @param values The values to add.
   */
  private void addAllValues(
      Iterable<String> values) {
    ensureValuesIsMutable();
    AbstractMessageLite.addAll(
        values, values_);
  }
  /**
   * <code>repeated string values = 1;</code>
   */
  private void clearValues() {
    values_ = emptyProtobufList();
  }
  /**
   * <code>repeated string values = 1;</code>
   * @param value The bytes of the values to add.
   */
  private void addValuesBytes(
      com.google.protobuf.ByteString value) {
    AbstractMessageLite.checkByteStringIsUtf8(value);
    ensureValuesIsMutable();
    values_.add(value.toStringUtf8());
  }

  public static Models$HttpHeadersValue parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Models$HttpHeadersValue parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Models$HttpHeadersValue parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Models$HttpHeadersValue parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Models$HttpHeadersValue parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Models$HttpHeadersValue parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Models$HttpHeadersValue parseFrom(InputStream input)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Models$HttpHeadersValue parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Models$HttpHeadersValue parseDelimitedFrom(InputStream input)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Models$HttpHeadersValue parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Models$HttpHeadersValue parseFrom(
      CodedInputStream input)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Models$HttpHeadersValue parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static HttpHeadersValueBuilder newBuilder() {
    return (HttpHeadersValueBuilder) DEFAULT_INSTANCE.createBuilder();
  }
  public static HttpHeadersValueBuilder newBuilder(Models$HttpHeadersValue prototype) {
    return (HttpHeadersValueBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class HttpHeadersValueBuilder extends
      GeneratedMessageLite.Builder<
        Models$HttpHeadersValue, HttpHeadersValueBuilder> implements
      MessageLiteOrBuilder {
    public HttpHeadersValueBuilder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * <code>repeated string values = 1;</code>
     * @param values The values to add.
     */
    public final void addAllValues2(
        Iterable<String> values) {
      copyOnWrite();
      instance.addAllValues(values);
    }
  }
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Models$HttpHeadersValue();
      }
      case NEW_BUILDER: {
        return new HttpHeadersValueBuilder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "values_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u021a";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<Models$HttpHeadersValue> parser = PARSER;
        if (parser == null) {
          synchronized (Models$HttpHeadersValue.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<Models$HttpHeadersValue>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final Models$HttpHeadersValue DEFAULT_INSTANCE;
  static {
    Models$HttpHeadersValue defaultInstance = new Models$HttpHeadersValue();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      Models$HttpHeadersValue.class, defaultInstance);
  }

  public static Models$HttpHeadersValue getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Models$HttpHeadersValue> PARSER;

  public static Parser<Models$HttpHeadersValue> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}

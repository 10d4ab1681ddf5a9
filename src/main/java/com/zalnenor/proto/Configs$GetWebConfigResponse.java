package com.zalnenor.proto;

import com.zalnenor.android.min.PlacementGroupOrBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Configs$GetWebConfigResponse extends GeneratedMessageLite<Configs$GetWebConfigResponse, Configs$GetWebConfigResponse.GetWebConfigResponseBuilder> implements MessageLiteOrBuilder {
    private static final Configs$GetWebConfigResponse DEFAULT_INSTANCE = new Configs$GetWebConfigResponse();
    private static volatile Parser<Configs$GetWebConfigResponse> PARSER = null;
    public static final int PLACEMENT_GROUPS_FIELD_NUMBER = 1;
    private Internal.ProtobufList<Models$PlacementGroup> placementGroups_ = GeneratedMessageLite.emptyProtobufList();

    public static final class GetWebConfigResponseBuilder extends GeneratedMessageLite.Builder<Configs$GetWebConfigResponse, GetWebConfigResponseBuilder> implements MessageLiteOrBuilder {
        public GetWebConfigResponseBuilder() {
            super(Configs$GetWebConfigResponse.DEFAULT_INSTANCE);
        }

        public GetWebConfigResponseBuilder(int i) {
            this();
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(Configs$GetWebConfigResponse.class, DEFAULT_INSTANCE);
    }

    private Configs$GetWebConfigResponse() {
    }

    // Static accessors that let outside code reach the private mutators.
    public static void access$2800(Configs$GetWebConfigResponse response, int i, Models$PlacementGroup placementGroup) {
        response.setPlacementGroups(i, placementGroup);
    }

    public static void access$2900(Configs$GetWebConfigResponse response, int i, Models$PlacementGroup.PlacementGroupBuilder placementGroupBuilder) {
        response.setPlacementGroups(i, placementGroupBuilder);
    }

    public static void access$3000(Configs$GetWebConfigResponse response, Models$PlacementGroup placementGroup) {
        response.addPlacementGroups(placementGroup);
    }

    public static void access$3100(Configs$GetWebConfigResponse response, int i, Models$PlacementGroup placementGroup) {
        response.addPlacementGroups(i, placementGroup);
    }

    public static void access$3200(Configs$GetWebConfigResponse response, Models$PlacementGroup.PlacementGroupBuilder placementGroupBuilder) {
        response.addPlacementGroups(placementGroupBuilder);
    }

    public static void access$3300(Configs$GetWebConfigResponse response, int i, Models$PlacementGroup.PlacementGroupBuilder placementGroupBuilder) {
        response.addPlacementGroups(i, placementGroupBuilder);
    }

    public static void access$3400(Configs$GetWebConfigResponse response, Iterable iterable) {
        response.addAllPlacementGroups(iterable);
    }

    public static void access$3500(Configs$GetWebConfigResponse response) {
        response.clearPlacementGroups();
    }

    public static void access$3600(Configs$GetWebConfigResponse response, int i) {
        response.removePlacementGroups(i);
    }

    public List<Models$PlacementGroup> getPlacementGroupsList() {
        return this.placementGroups_;
    }

    public List<? extends PlacementGroupOrBuilder> getPlacementGroupsOrBuilderList() {
        return this.placementGroups_;
    }

    public int getPlacementGroupsCount() {
        return this.placementGroups_.size();
    }

    public Models$PlacementGroup getPlacementGroups(int i) {
        return this.placementGroups_.get(i);
    }

    public PlacementGroupOrBuilder getPlacementGroupsOrBuilder(int i) {
        return this.placementGroups_.get(i);
    }

    private void ensurePlacementGroupsIsMutable() {
        if (!this.placementGroups_.isModifiable()) {
            this.placementGroups_ = GeneratedMessageLite.mutableCopy(this.placementGroups_);
        }
    }

    private void setPlacementGroups(int i, Models$PlacementGroup placementGroup) {
        placementGroup.getClass();
        ensurePlacementGroupsIsMutable();
        this.placementGroups_.set(i, placementGroup);
    }

    private void setPlacementGroups(int i, Models$PlacementGroup.PlacementGroupBuilder placementGroupBuilder) {
        ensurePlacementGroupsIsMutable();
        this.placementGroups_.set(i, placementGroupBuilder.build());
    }

    private void addPlacementGroups(Models$PlacementGroup placementGroup) {
        placementGroup.getClass();
        ensurePlacementGroupsIsMutable();
        this.placementGroups_.add(placementGroup);
    }

    private void addPlacementGroups(int i, Models$PlacementGroup placementGroup) {
        placementGroup.getClass();
        ensurePlacementGroupsIsMutable();
        this.placementGroups_.add(i, placementGroup);
    }

    private void addPlacementGroups(Models$PlacementGroup.PlacementGroupBuilder placementGroupBuilder) {
        ensurePlacementGroupsIsMutable();
        this.placementGroups_.add(placementGroupBuilder.build());
    }

    private void addPlacementGroups(int i, Models$PlacementGroup.PlacementGroupBuilder placementGroupBuilder) {
        ensurePlacementGroupsIsMutable();
        this.placementGroups_.add(i, placementGroupBuilder.build());
    }

    private void addAllPlacementGroups(Iterable<? extends Models$PlacementGroup> iterable) {
        ensurePlacementGroupsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(iterable, this.placementGroups_);
    }

    private void clearPlacementGroups() {
        this.placementGroups_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void removePlacementGroups(int i) {
        ensurePlacementGroupsIsMutable();
        this.placementGroups_.remove(i);
    }

    public static Configs$GetWebConfigResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GetWebConfigResponseBuilder newBuilder() {
        return (GetWebConfigResponseBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GetWebConfigResponseBuilder newBuilder(Configs$GetWebConfigResponse prototype) {
        return (GetWebConfigResponseBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Configs$GetWebConfigResponse parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Configs$GetWebConfigResponse parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static Configs$GetWebConfigResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Configs$GetWebConfigResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Configs$GetWebConfigResponse parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Configs$GetWebConfigResponse parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Configs$GetWebConfigResponse parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Configs$GetWebConfigResponse parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Configs$GetWebConfigResponse parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Configs$GetWebConfigResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Configs$GetWebConfigResponse parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Configs$GetWebConfigResponse parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Parser<Configs$GetWebConfigResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new Configs$GetWebConfigResponse();
            case NEW_BUILDER:
                return new GetWebConfigResponseBuilder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\u0001\0\u0001\u001b", new Object[]{"placementGroups_", Models$PlacementGroup.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Configs$GetWebConfigResponse> parser;
                Parser<Configs$GetWebConfigResponse> cachedParser = PARSER;
                if (cachedParser != null) {
                    return cachedParser;
                }
                synchronized (Configs$GetWebConfigResponse.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        PARSER = parser;
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}

/*
 * Sends a native session request to "/1/native/sessions" and turns the reply into a
 * Sessions$CreateNativeSessionResponse. get() builds a fresh request from the provider on every
 * call, and apply parses a response from a stream.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Sessions$CreateNativeSessionRequest;
import com.zalnenor.proto.Sessions$CreateNativeSessionResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public final class CreateNativeSessionCall
    implements Provider<Sessions$CreateNativeSessionResponse>, Parser<InputStream,Sessions$CreateNativeSessionResponse> {

  public final URI sessionUri = UriFactory.create("/1/native/sessions");

  public Provider2<Sessions$CreateNativeSessionRequest> requestProvider;

  public CreateNativeSessionCall(CreateNativeSessionRequestProvider requestProvider) {
    this.requestProvider = Preconditions2.checkNotNull(requestProvider);
  }

  @Override
  public Sessions$CreateNativeSessionResponse get() throws ProtoException, NetworkException {
    // The request body comes from requestProvider on each call, and the reply bytes are parsed
    // with parseFrom.
    return (Sessions$CreateNativeSessionResponse) new ProtoRequest<>(sessionUri,
        (Parser<byte[], Sessions$CreateNativeSessionResponse>) Sessions$CreateNativeSessionResponse::parseFrom)
        .send(requestProvider.get()).body;
  }

  @Override
  public Sessions$CreateNativeSessionResponse apply(InputStream input) throws ProtoException {
    try {
      return Sessions$CreateNativeSessionResponse.parseFrom(input);
    } catch (IOException e) {
      // Read failures reach callers as ProtoException, the same type get() declares.
      throw new ProtoException(e);
    }
  }

}

/*
 * Writes a RestErrorResponse as one JSON object holding an error object with code, status, message
 * and a details array. The details array is always present. In order, it may hold a localized
 * message entry, an incorrect JSON payload entry and a stack trace entry. The stack trace entry
 * appears only when the instance properties allow failure details to be shown.
 */
package com.e1c.g5rt.usermanager.webflux.support.failures.mapping.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.chassis.app.instance.api.IInstanceProperties;
import com.e1c.g5rt.usermanager.webflux.support.failures.mapping.RestErrorResponse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Serializer that writes a {@link RestErrorResponse} as a JSON error object.
 */
class RestResponseSerializer extends JsonSerializer<RestErrorResponse> {

    private final IInstanceProperties properties;

    RestResponseSerializer(IInstanceProperties properties) {
        this.properties = properties;
    }

    //region JsonSerializer interface
    @Override
    public void serialize(
            RestErrorResponse value,
            JsonGenerator gen,
            SerializerProvider serializers)
            throws IOException {
        // With no details the output has the shape
        // {"error":{"code":...,"status":...,"message":...,"details":[]}}. Each start call below
        // has a matching end call, and reordering them would produce malformed JSON.
        gen.writeStartObject();
        gen.writeFieldName("error");
        gen.writeStartObject();
        gen.writeNumberField("code", value.getCode());
        gen.writeStringField("status", value.getStatus());
        gen.writeStringField("message", value.getMessage());

        gen.writeFieldName("details");
        gen.writeStartArray();

        // If we have a localized message and if we have non-empty message
        String localizedMessage = value.getLocalizedMessage();
        // Blank text, such as spaces only, is skipped, so an empty localized message yields no
        // entry. The locale field is written only when a language tag is present.
        if (localizedMessage != null && !localizedMessage.isBlank()) {
            gen.writeStartObject();

            gen.writeStringField("@type", "LocalizedMessage");
            if (value.getLanguageTag() != null) {
                gen.writeStringField("locale", value.getLanguageTag());
            }
            gen.writeStringField("message", localizedMessage);

            gen.writeEndObject();
        }

        if (value.isIncorrectJsonPayload()) {
            gen.writeStartObject();
            gen.writeStringField("@type", "IncorrectJsonPayload");
            gen.writeStringField("message", value.getIncorrectJsonPayloadCauseMessage());
            gen.writeEndObject();
        }

        // If we must give backend's stack to the user
        if (value.getCause() != null && properties.showFailureDetailsToUser()) {
            gen.writeStartObject();

            gen.writeStringField("@type", "Stack");
            gen.writeStringField("stack", elicitStack(value.getCause()));

            gen.writeEndObject();
        }
        gen.writeEndArray();
        gen.writeEndObject();
        gen.writeEndObject();
    }
    //endregion

    public Class<RestErrorResponse> handledType() {
        return RestErrorResponse.class;
    }

    //region Private methods
    @Nonnull
    private static String elicitStack(Throwable t) {
        // Printing into a StringWriter captures the trace as text instead of writing it to
        // standard error.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }
    //endregion
}

/*
 * Lets Retrofit return a String body as the raw reply text. For any other type it returns null,
 * which makes Retrofit ask the next converter factory added to the builder.
 */
package com.telvinia.snapmerchant.api.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads String bodies as plain text; every other type is left to the next factory.
 */
public class ToStringConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // Reads the whole body into memory and closes it.
                    return value.string();
                }
            };
        }
        return null;
    }
}

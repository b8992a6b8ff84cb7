/*
 * Checks that both response-body converter factories close the body once they have converted it.
 * convert wraps the JSON in a ForwardingSource whose close sets closed, and asks the factory for a
 * converter with no annotations and no Retrofit instance. Each assertion on closed therefore
 * covers only the conversion just made.
 */
package com.obveren.account.http.api;

import com.obveren.account.http.model.PhoneModel;
import com.obveren.core.http.BaseResponse;

import org.junit.Test;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApiFactoryTest {
    /**
     * Cleared at the start of each convert and set only by the wrapper's close.
     */
    private boolean closed;

    private Object convert(Converter.Factory factory, Type type, String json) throws IOException {
        closed = false;
        // A null media type and length -1 give a body of unknown type and length.
        ResponseBody body = ResponseBody.create(null, -1, Okio.buffer(new ForwardingSource(new Buffer().writeUtf8(json)) {
            @Override
            public void close() throws IOException {
                closed = true;
                super.close();
            }
        }));
        // Retrofit is passed as null, so both factories must build their converter without it.
        return factory.responseBodyConverter(type, new Annotation[0], null).convert(body);
    }

    @Test
    public void bothConvertersCloseTheBodyTheyAnswer() throws Exception {
        Converter.Factory plain = new ApiFactory.ResultConverterFactory();
        // An empty object converts to the shared BaseResponse.instance in both factories.
        assertEquals(BaseResponse.instance, convert(plain, BaseResponse.class, "{}"));
        assertTrue(closed);
        assertEquals("13800000000", ((PhoneModel) convert(plain, PhoneModel.class, "{\"phone\":\"13800000000\"}")).phone);
        assertTrue(closed);

        Converter.Factory envelope = ServerResponse.converterFactory();
        assertEquals(BaseResponse.instance, convert(envelope, BaseResponse.class, "{}"));
        assertTrue(closed);
        // With RESPONSECODE "000000" the envelope converter returns the OUTPUT value, here the
        // string "ok".
        assertEquals("ok", convert(envelope, String.class, "{\"RESPONSECODE\":\"000000\",\"OUTPUT\":\"ok\"}"));
        assertTrue(closed);
    }
}

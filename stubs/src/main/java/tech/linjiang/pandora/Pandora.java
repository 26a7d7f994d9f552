// Stand-in for the Pandora debugging tool (not rebuilt): its OkHttp interceptor passes each
// request on unchanged.
package tech.linjiang.pandora;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class Pandora {

    private static final Pandora INSTANCE = new Pandora();

    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request());
        }
    };

    public static Pandora get() {
        return INSTANCE;
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }
}

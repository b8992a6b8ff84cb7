/*
 * Sets up the Router singleton with the tlkj scheme and an interceptor that rewrites URLs against
 * a shared redirect map. The interceptor takes the first key, in HashMap iteration order, that
 * occurs anywhere in the URL. It replaces the request with one for the mapped value plus an
 * encoded originUrl parameter. UrlRouter.setRedirectMap also fills this map.
 */
package com.obveren.base.router;

import android.app.Application;

import com.obveren.core.utils.EncodeUtils;
import com.torlenex.android.router.Router;
import com.torlenex.android.router.RouterInterceptor;
import com.torlenex.android.router.RouterRequest;

import java.util.HashMap;
import java.util.Iterator;

public class RouterConfig {

    public static HashMap<String, String> redirectMap;

    public static RouterInterceptor interceptor = new RouterInterceptor() {
        @Override
        public RouterRequest intercept(RouterRequest routerInfo) {
            if (redirectMap!=null) {
                String url = routerInfo.getUrl();
                Iterator<String> iterator = redirectMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if(url.contains(key)){
                        String value = redirectMap.get(key);
                        if (value.contains("?")){
                            url = value+"&originUrl="+ EncodeUtils.urlEncode(url);
                        }else {
                            url = value+"?originUrl="+ EncodeUtils.urlEncode(url);
                        }
                        // The new request keeps only the context and the rewritten url from the
                        // old one.
                        routerInfo = RouterRequest.from(routerInfo.getContext()).url(url);
                        break;
                    }
                }
            }
            return routerInfo;
        }
    };

    public static void setRedirectMap(HashMap<String, String> redirectMap) {
        RouterConfig.redirectMap = redirectMap;
    }

    public static void init(Application app){
        Router.getInstance().init(app).scheme("tlkj").addInterceptor(interceptor);
    }
}

/*
 * Checks each request bean's URL path and JSON body, and that every body key is also sent as a
 * header. It also checks how beans parse a reply into status, note and data. The server and
 * current user come from LocalSetting and are set before the requests are built.
 */
package com.hc.realtimevedio.io.httprequest;

import static org.junit.Assert.assertEquals;

import com.hc.realtimevedio.data.LocalSetting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {
    /**
     * Requests are only built, never sent, so nothing is contacted at this address.
     */
    static final String S = "http://127.0.0.1:8";
    /**
     * OK gives its code as a string and NO as a number. Both come out as a plain number in parsed.
     */
    static final JSONObject OK = json("{code:'200',msg:'好',data:{k:'v'}}"), NO = json("{code:401,msg:'失效'}");

    /**
     * The checked JSONException is wrapped, so this can be used in static field initialisers.
     */
    static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void eachBeanBuildsUrlAndBodyAlsoSentAsHeaders() throws Exception {
        LocalSetting.getInstance().SetServer(S);
        LocalSetting.getInstance().SetCurUserInfo(7, "u", "w", "tok", "", "", 1);
        // Expected bodies list keys in the order the beans serialise them.
        String room = "{\"userid\":7,\"roomid\":\"r1\",\"token\":\"tok\"}", user = "{\"userid\":7,\"token\":\"tok\"}";
        Object[][] cases = {{new BeanExitRoom(1, 7, "r1", "tok"), "/app/exitRoom " + room},
                {new BeanQueryKey(1, 7, "r1", "tok"), "/app/enterRoom " + room},
                {new BeanQueryRoom(1, 7, "tok"), "/app/getRoomVaild " + user},
                {new BeanQueryTask(1, "T1"), "/app/getShuiyinByTaskno {\"userid\":7,\"token\":\"tok\",\"taskno\":\"T1\"}"},
                {new BeanLogout(1, 7, "tok"), "/app/logout {\"Authorization\":\"tok\"}"},
                {new BeanUpdate(1, 7, "tok"), "/app/getLatestVersion " + user}};
        for (Object[] c : cases) {
            BaseRequestInfo bean = (BaseRequestInfo) c[0];
            // Null listeners and a 5000 ms timeout; only the URL, body and headers are read.
            MyJsonObjectRequest request = new MyJsonObjectRequest(bean, null, null, 5000);
            assertEquals(S + c[1], request.getUrl() + " " + new String(request.getBody(), "UTF-8"));
            Map<String, String> headers = new HashMap<>();
            // The expected headers are rebuilt from the bean's JSON, with each value read as a
            // string. For example, userid 7 becomes "7".
            for (Iterator<String> k = bean.mJsonObject.keys(); k.hasNext(); ) {
                String key = k.next();
                headers.put(key, bean.mJsonObject.getString(key));
            }
            assertEquals(headers, request.getHeaders());
        }
    }

    /** status|note|data after parsing reply on a new bean. */
    static String parsed(Supplier<BaseRequestInfo> make, JSONObject reply) throws Exception {
        BaseRequestInfo bean = make.get();
        bean.parseResult(reply);
        // The getters are looked up by name on the concrete class and called by reflection.
        Class<?> c = bean.getClass();
        return c.getMethod("getStatus").invoke(bean) + "|" + c.getMethod("getNote").invoke(bean) + "|"
                + c.getMethod("getmGetJson").invoke(bean);
    }

    @Test
    public void exitRoomAndQueryKeyKeepMsgOnlyOnFailure() throws Exception {
        for (Supplier<BaseRequestInfo> make : List.<Supplier<BaseRequestInfo>>of(
                () -> new BeanExitRoom(1, 7, "r", "t"), () -> new BeanQueryKey(1, 7, "r", "t"))) {
            // On success, these two beans keep neither the message nor the data, hence
            // "200||null".
            assertEquals("200||null", parsed(make, OK));
            assertEquals("401|失效|null", parsed(make, NO));
        }
    }

    @Test
    public void queryRoomAndQueryTaskKeepDataOnSuccessMsgOnFailure() throws Exception {
        for (Supplier<BaseRequestInfo> make : List.<Supplier<BaseRequestInfo>>of(
                () -> new BeanQueryRoom(1, 7, "t"), () -> new BeanQueryTask(1, "T"))) {
            // On success, the data object is kept as JSON text and the message is dropped.
            assertEquals("200||{\"k\":\"v\"}", parsed(make, OK));
            assertEquals("401|失效|null", parsed(make, NO));
        }
    }
}

/*
 * Tests the response checkers. require needs each key present and not JSON null, and a null object
 * fails. expect adds an exact value match on a field, and a missing field fails it.
 * ResponseChecker.isSuccess with HTTP 200 accepts a body code of 201 but not 202.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseCheckerTest {

    @Test
    public void requiredKeysMustBePresentAndNotNull() throws Exception {
        JsonResponseChecker checker = new JsonResponseChecker().require("result");

        assertTrue(checker.check(new JSONObject("{\"result\":{}}")));
        assertFalse(checker.check(new JSONObject("{\"result\":null}")));
        assertFalse(checker.check(new JSONObject("{}")));
        assertFalse(checker.check(null));
    }

    @Test
    public void expectedCodesMustMatch() throws Exception {
        JsonResponseChecker checker = new JsonResponseChecker().expect(200, "code").require("result");

        assertTrue(checker.check(new JSONObject("{\"code\":200,\"result\":1}")));
        assertFalse(checker.check(new JSONObject("{\"code\":201,\"result\":1}")));
        assertFalse(checker.check(new JSONObject("{\"result\":1}")));
        assertFalse(checker.check(new JSONObject("{\"code\":200}")));
    }

    @Test
    public void responseCheckerTakes200And201() throws Exception {
        assertTrue(new ResponseChecker().isSuccess(200, new JSONObject("{\"code\":201}")));
        assertFalse(new ResponseChecker().isSuccess(200, new JSONObject("{\"code\":202}")));
    }
}

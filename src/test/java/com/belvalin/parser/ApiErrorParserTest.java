package com.belvalin.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvalin.net.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorParserTest {

    @Test
    public void errorBodyGivesCodeAndMessage() {
        ApiResult r = new ApiErrorParser().parse("{\"err_code\":20002,\"err_msg\":\"gone\"}");
        assertEquals(20002, r.code);
        assertEquals("gone", r.message);
        assertNull(new ApiErrorParser().parse("<html>"));
    }
}

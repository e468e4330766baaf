/*
 * Runs the same assertions against the two parserLoginJson methods listed in PARSERS, so any
 * difference in how they read the RTC login payload fails the test. One test feeds a payload with
 * every field and checks each value lands in RTCAuthInfo and its RTCAuthInfo_Data. The other
 * checks the defaults for absent fields, the handling of an empty gslb array and a partial turn
 * object, and null results for a missing data object, a wrongly typed field or text that is not
 * JSON. All payloads use single quotes, so both parsers must accept that lenient JSON.
 */
package com.mideto.apptecher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** Job 17: both ParserJsonUtils.parserLoginJson read the RTC login payload by the same rules. */
@RunWith(RobolectricTestRunner.class)
public class RtcAuthParsingTest {
    /**
     * The method references are typed as Function so that each loop applies every parser the same
     * way; a parser added to this list is covered by both tests.
     */
    private static final List<Function<String, RTCAuthInfo>> PARSERS = Arrays.asList(
            com.mideto.apptecher.Model.ParserJsonUtils::parserLoginJson,
            com.mideto.apptecher.Model.aliRtc.utils.ParserJsonUtils::parserLoginJson);

    @Test
    public void parsesTheWholeLoginPayload() {
        // The timestamp 1700000000123 is larger than Integer.MAX_VALUE (2147483647), so it is only
        // read back correctly if the parser keeps it as a long. The name holds non-ASCII text to
        // check that it passes through unchanged.
        String payload = "{'server':2,'uck':'u1','muck':'m1','data':{'appid':'app1','userid':'t7',"
                + "'joinUserHeadUrl':'http://127.0.0.1:8090/head/t7.png','joinUserName':'王老师','sponsorId':'s1',"
                + "'businessId':'b1','isSponsor':1,'channelId':'c1','communicationType':2,'functionalModule':2,"
                + "'nonce':'n1','timestamp':1700000000123,'token':'tk','key':'k1',"
                + "'turn':{'username':'tu','password':'tp'},'gslb':['https://gslb1','https://gslb2']}}";
        for (Function<String, RTCAuthInfo> parser : PARSERS) {
            RTCAuthInfo info = parser.apply(payload);
            assertEquals(2, info.server);
            assertEquals("u1", info.uck);
            assertEquals("m1", info.muck);
            RTCAuthInfo.RTCAuthInfo_Data data = info.getData();
            // The ten string fields are compared as one list, so a failure shows every value side
            // by side.
            assertEquals(Arrays.asList("app1", "t7", "http://127.0.0.1:8090/head/t7.png", "王老师", "s1", "b1", "c1", "n1", "tk", "k1"),
                    Arrays.asList(data.appid, data.userid, data.joinUserHeadUrl, data.joinUserName, data.sponsorId,
                            data.businessId, data.channelId, data.nonce, data.token, data.key));
            assertEquals(1, data.isSponsor);
            assertEquals(2, data.communicationType);
            assertEquals(2, data.functionalModule);
            assertEquals(1700000000123L, data.timestamp);
            assertEquals("tu", data.turn.username);
            assertEquals("tp", data.turn.password);
            // The gslb entries must come back as an array in their original order.
            assertArrayEquals(new String[]{"https://gslb1", "https://gslb2"}, data.gslb);
        }
    }

    @Test
    public void defaultsAbsentPartsAndBadInput() {
        for (Function<String, RTCAuthInfo> parser : PARSERS) {
            // Only an empty data object is given. Concatenating the strings would produce the text
            // "null" if any were null, so the "" check shows that every one defaults to the empty
            // string.
            RTCAuthInfo info = parser.apply("{'data':{}}");
            assertEquals(0, info.server);
            assertEquals("", info.uck + info.muck);
            RTCAuthInfo.RTCAuthInfo_Data data = info.getData();
            assertEquals("", data.appid + data.userid + data.joinUserHeadUrl + data.joinUserName + data.sponsorId
                    + data.businessId + data.channelId + data.nonce + data.token + data.key);
            assertEquals(0, data.isSponsor);
            // Absent numeric fields default to 0, apart from the two types checked next.
            assertEquals(0, data.timestamp);
            // module and communication type default to 1
            assertEquals(1, data.communicationType);
            assertEquals(1, data.functionalModule);
            // no gslb: left unset; no turn: an empty one
            assertNull(data.gslb);
            assertEquals("", data.turn.username + data.turn.password);

            // An explicit empty gslb array becomes a zero-length array, unlike the null left when
            // gslb is absent. A turn holding only a username keeps an empty password.
            data = parser.apply("{'data':{'gslb':[],'turn':{'username':'tu'}}}").getData();
            assertArrayEquals(new String[0], data.gslb);
            assertEquals("tu", data.turn.username);
            assertEquals("", data.turn.password);

            // Null is expected in three cases: a payload with no data object, a string where
            // isSponsor needs a number (no default is used), and text that is not JSON at all.
            assertNull(parser.apply("{'server':1}"));
            assertNull(parser.apply("{'data':{'isSponsor':'yes'}}"));
            assertNull(parser.apply("not json"));
        }
    }
}

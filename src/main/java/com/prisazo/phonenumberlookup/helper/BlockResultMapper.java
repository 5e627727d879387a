/*
 * Maps a position to a code: 0, 1 and 2 give 10002, 10003 and 10004, and any other value,
 * negatives included, gives 10001. Each call is logged when Logger.enabled is set.
 */
package com.prisazo.phonenumberlookup.helper;

public class BlockResultMapper {
    public static int mapBlockCode(int position) {
        if (Logger.enabled) {
            Logger.log("wbb", "拦截一系列号码: " + position);
        }
        int cloudBlockRuleType = 0;
        if (position == 0) {
            cloudBlockRuleType = 10002;
        } else if (position == 1) {
            cloudBlockRuleType = 10003;
        } else if (position == 2) {
            cloudBlockRuleType = 10004;
        } else {
            cloudBlockRuleType = 10001;
        }
        return cloudBlockRuleType;
    }
}

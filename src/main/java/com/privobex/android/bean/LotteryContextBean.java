/*
 * Lottery content response whose data entries hold a message, three back strings and a backimg
 * string.
 */
package com.privobex.android.bean;

import java.util.List;

public class LotteryContextBean {

    public String reason;
    public String resultcode;
    public List<LotteryContextData> data;

    public class LotteryContextData {
        public String message;
        public String back1;
        public String back2;
        public String back3;
        public String backimg;
    }
}

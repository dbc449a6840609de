/*
 * Lottery response whose data entries keep state and winningNumber as strings and offer int
 * getters.
 */
package com.privobex.android.bean;

import java.util.List;

public class LotteryBean {

    public String reason;
    public String resultcode;
    public List<LotteryData> data;

    public class LotteryData {
        public String message;
        public String state;
        public String winningNumber;

        /**
         * Parses state; null or non-numeric text prints the exception and returns -2, so "1" gives
         * 1 and "abc" gives -2.
         */
        public int getState() {
            int stateInt = -2;
            try {
                stateInt = Integer.parseInt(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stateInt;
        }

        /**
         * Same parsing and the same -2 fallback, applied to winningNumber.
         */
        public int getWinningNumber() {

            int winningNumberInt = -2;
            try {
                winningNumberInt = Integer.parseInt(winningNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return winningNumberInt;
        }
    }
}

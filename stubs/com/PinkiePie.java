// Stand-in for com.PinkiePie, the ad loading/showing hook the app calls: there is no ad service,
// so it does nothing.
package com;

public class PinkiePie {

    public static void DianePie() {
    }
}

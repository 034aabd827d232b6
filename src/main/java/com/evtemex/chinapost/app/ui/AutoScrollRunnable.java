/*
 * Advances MainActivity's banner once on each run and schedules the activity's autoScroller again
 * on its handler, which gives a repeating scroll.
 */
package com.evtemex.chinapost.app.ui;

class AutoScrollRunnable implements Runnable {

    final MainActivity activity;

    AutoScrollRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollBanner();
        // Reposting autoScroller after each scroll keeps a 5-second cycle going until it is
        // removed from the handler.
        activity.handler.postDelayed(activity.autoScroller, 5000L);
    }

}

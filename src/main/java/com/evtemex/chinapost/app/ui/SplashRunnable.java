/*
 * Runnable that moves on from the splash screen by calling SplashUI.goToMain when run.
 */
package com.evtemex.chinapost.app.ui;

class SplashRunnable implements Runnable {

    final SplashUI owner;

    SplashRunnable(final SplashUI owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.goToMain();
    }
}

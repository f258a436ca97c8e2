// Stand-in for the INSEditor library's strategy (not to be had): what an editor run does; 0 on success.
package com.melsatra.arveditor.strategy;

public abstract class Strategy {
    public abstract int run();
}

/*
 * A hook for creating players; DefaultPlayerFactory maps a type code to one of three
 * implementations, defaulting to TYPE_AR.
 */
package com.melsatra.insta360.sdk.render.player;

/**
 * 创建播放器需要实现该接口,可以参照 DefaultPlayerFactory
 */
public interface PlayerFactory {
    org.b.g.d.b createPlayer(PlayerHost host);

    final class DefaultPlayerFactory implements PlayerFactory {

        public static int TYPE_SOFTWARE = 103;

        public static int TYPE_IJK = 101;

        public static int TYPE_AR = 102;

        private int type = TYPE_AR;

        public DefaultPlayerFactory() {
        }

        /**
         * playerType is stored unchecked; an unknown code only shows up as null from createPlayer.
         */
        public DefaultPlayerFactory(int playerType) {
            type = playerType;
        }

        /**
         * Returns null for any code other than the three listed, so callers must handle a missing
         * player.
         */
        @Override
        public final org.b.g.d.b createPlayer(PlayerHost host) {
            if (type == TYPE_IJK) {
                return new IjkPlayerImpl(host);
            } else if (type == TYPE_AR) {
                return new ArPlayerImpl(host);
            } else if (type == TYPE_SOFTWARE) {
                return new MediaPlayerImpl(host);
            } else {
                return null;
            }
        }
    }
}

/*
 * Stand-in for the Facebook SDK's CallbackManager. The login and share stand-ins answer at once and
 * start no activity, so no activity result is theirs: onActivityResult hands on nothing (false).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}

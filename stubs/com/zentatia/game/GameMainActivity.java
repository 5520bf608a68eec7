/*
 * STAND-IN: the game's main activity belongs to the game engine, a host program that is not
 * rebuilt here. This plain activity does the game's part of the SDK and no more: on create it
 * calls SplashAd.init(this). The manifest names it in the "game_main" meta-data.
 */
package com.zentatia.game;

import android.app.Activity;
import android.os.Bundle;

import com.priverex.ossdk.SplashAd;

public class GameMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashAd.init(this);
    }
}

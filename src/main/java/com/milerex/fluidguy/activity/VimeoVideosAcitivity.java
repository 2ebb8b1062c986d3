package com.milerex.fluidguy.activity;

/** Plays a Vimeo video on its page (the "url" extra), under its "title". */
public class VimeoVideosAcitivity extends WebActivity {
}

package com.milerex.fluidguy.youtubeutils;

import com.milerex.fluidguy.activity.WebActivity;

/** Plays a YouTube video on its page (the "url" extra), under its "title". */
public class YoutubePlayerViewActivity extends WebActivity {
}

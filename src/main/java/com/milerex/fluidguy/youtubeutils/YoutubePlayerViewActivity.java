package com.milerex.fluidguy.youtubeutils;

import androidx.appcompat.app.AppCompatActivity;

public class YoutubePlayerViewActivity extends AppCompatActivity {
}

package com.milerex.fluidguy.activity;

import androidx.appcompat.app.AppCompatActivity;

public class TemplatesActivity extends AppCompatActivity {
}
